/*
 * Drops every cached data-lock set of the model in BgmdDataLockService, whichever dimension or
 * view changed, so the next getDataLockCache reads eb_datalock again; dimension and view are only
 * logged.
 */
package kd.epm.eb.common.cache.control;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.bgmddatalock.BgmdDataLockService;

/**
 * 锁定缓存：维度成员变动后，模型的数据锁定缓存重新加载
 */
public class BgLockCacheServiceHelper {

    private static final Log log = LogFactory.getLog(BgLockCacheServiceHelper.class);

    public static void reloadCacheByView(Long modelId, Long dimensionId, Long viewId) {
        BgmdDataLockService.getInstance().removeCache(modelId);
        log.info("reloadCacheByView model=" + modelId + " dimension=" + dimensionId + " view=" + viewId);
    }
}
