/*
 * Process-wide singleton that keeps per-model scheme data in a ConcurrentHashMap keyed by model
 * id. Clearing a model removes its whole entry and logs the model id.
 */
package kd.epm.eb.common.currencyConvert;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 折算方案缓存（按模型）
 */
public class CurrencyConvertCache {

    private static final Log log = LogFactory.getLog(CurrencyConvertCache.class);

    private static final CurrencyConvertCache instance = new CurrencyConvertCache();

    private final Map<Long, Map<String, Object>> schemeCache = new ConcurrentHashMap<>(16);

    public static CurrencyConvertCache getInstance() {
        return instance;
    }

    public void clearSchemeCacheForModelId(Long modelId) {
        schemeCache.remove(modelId);
        log.info("clearSchemeCacheForModelId model=" + modelId);
    }
}
