/*
 * Keeps, per model and business model, the set of locked member combinations read from
 * eb_datalock, loading it on first request and holding it until removeCache drops the model's
 * entries. getDataLockCache keys the shared map by "modelId#bizModelId" and builds a missing entry
 * through load. The returned cache answers isDataLock by joining the given members with "|" and
 * looking that string up in the loaded set, so members must come in COLUMNS slot order. All state
 * lives in the single INSTANCE and its concurrent map.
 */
package kd.epm.eb.common.bgmddatalock;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Loads the data locks (eb_datalock) of a model and business model once and keeps them until the
 * model's cache is removed.
 */
public class BgmdDataLockService {

    private static final BgmdDataLockService INSTANCE = new BgmdDataLockService();

    private final Map<String, IBgmdDataLockCache> caches = new ConcurrentHashMap<>(16);

    public static BgmdDataLockService getInstance() {
        return INSTANCE;
    }

    public IBgmdDataLockCache getDataLockCache(Long modelId, Long bizModelId) {
        return caches.computeIfAbsent(modelId + "#" + bizModelId, k -> load(modelId, bizModelId));
    }

    /**
     * Drops the cached locks of every business model of the model.
     */
    public void removeCache(Long modelId) {
        // The trailing "#" keeps removing model 12 from also dropping the entries of model 123.
        caches.keySet().removeIf(k -> k.startsWith(modelId + "#"));
    }

    private IBgmdDataLockCache load(Long modelId, Long bizModelId) {
        Set<String> locks = new HashSet<>(16);
        QFilter filter = new QFilter("model", "=", modelId).and("bizmodel", "=", bizModelId);
        String fields = String.join(",", BgmdDataLockUtils.COLUMNS);
        for (DynamicObject row : QueryServiceHelper.query("eb_datalock", fields, filter.toArray())) {
            String[] members = new String[BgmdDataLockUtils.COLUMNS.length];
            for (int i = 0; i < members.length; i++) {
                members[i] = row.getString(BgmdDataLockUtils.COLUMNS[i]);
            }
            locks.add(String.join("|", members));
        }
        return members -> members != null && locks.contains(String.join("|", members));
    }
}
