/*
 * Removes the cache entry keyed "epm:bgcontrol:centralized:" plus the model id, then logs it; a
 * null model id yields a key ending in "null".
 */
package kd.epm.eb.common.cache.control;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.utils.cache.Cache;

/**
 * 预算控制缓存
 */
public class BgControlCache {

    private static final Log log = LogFactory.getLog(BgControlCache.class);

    private static final String CENTRALIZED_KEY = "epm:bgcontrol:centralized:";

    /**
     * 清除模型的集中分配方案缓存
     */
    public static void clearCentralized(Long modelId) {
        Cache.get().remove(CENTRALIZED_KEY + modelId);
        log.info("clearCentralized model=" + modelId);
    }
}
