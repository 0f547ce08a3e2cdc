/*
 * Loads the locked member combinations for one model, business model and dataset. It keeps those
 * that do not contradict the page members and groups them by hash code.
 */
package kd.epm.eb.common.utils.adjustdecompose;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * Member combinations locked by adjustment decomposition (eb_adjustlock, each a JSON object of
 * dimension number to member number).
 */
public class AdjustServiceHelper {

    /**
     * The locked combinations of the business model and dataset that agree with the given page
     * members, keyed by the hash code of the combination.
     */
    public static Map<Integer, Set<Map<String, String>>> getAdjustMemberMap(IModelCacheHelper modelCacheHelper, Long bizModelId,
                                                                           Long datasetId, Map<String, String> pageDimMap,
                                                                           Map<String, Long> dimensionViews) {
        Map<Integer, Set<Map<String, String>>> result = new HashMap<>(16);
        // The model id comes from the cache helper's model object, not from a parameter.
        QFilter filter = new QFilter("model", "=", modelCacheHelper.getModelobj().getId())
                .and("bizmodel", "=", bizModelId).and("dataset", "=", datasetId);
        for (DynamicObject row : QueryServiceHelper.query("eb_adjustlock", "members", filter.toArray())) {
            JSONObject json = JSON.parseObject(row.getString("members"));
            Map<String, String> comb = new HashMap<>(16);
            // Null JSON values become empty strings, so every key maps to text.
            json.forEach((k, v) -> comb.put(k, v == null ? "" : v.toString()));
            boolean match = true;
            for (Map.Entry<String, String> page : pageDimMap.entrySet()) {
                String member = comb.get(page.getKey());
                // A page dimension rules a row out only when both sides name a member and the two
                // differ. A row without that dimension, or a blank page value, still matches. E.g.
                // page Entity=E1 keeps {Entity:E1} and {Account:A1} but drops {Entity:E2}.
                if (member != null && page.getValue() != null && !page.getValue().isEmpty() && !member.equals(page.getValue())) {
                    match = false;
                    break;
                }
            }
            if (match) {
                // Equal combinations share a hash code and collapse in the set. Different
                // combinations whose hashes collide share the same bucket.
                result.computeIfAbsent(comb.hashCode(), k -> new HashSet<>(4)).add(comb);
            }
        }
        return result;
    }

    private AdjustServiceHelper() {
    }
}
