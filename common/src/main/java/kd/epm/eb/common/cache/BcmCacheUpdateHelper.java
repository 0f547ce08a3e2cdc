/*
 * Drops the model's process and current-thread cache through ModelCacheContext.clear, then logs
 * the model id; the next getOrCreate reloads it.
 */
package kd.epm.eb.common.cache;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 模型缓存的更新
 */
public class BcmCacheUpdateHelper {

    private static final Log log = LogFactory.getLog(BcmCacheUpdateHelper.class);

    /**
     * 清除模型的全部缓存数据，下次 getOrCreate 重新加载
     */
    public static void publishClearAllCacheByType(Long modelId) {
        ModelCacheContext.clear(modelId);
        log.info("publishClearAllCacheByType model=" + modelId);
    }
}
