package kd.epm.eb.common.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.epm.eb.common.cache.impl.ModelCacheHelper;

/**
 * Hands out the cache of a model. Loaded caches are kept per process; each thread also keeps the
 * ones it has used in its current context, so that one request sees one state of a model until
 * the context is removed.
 */
public class ModelCacheContext {

    private static final String ACCT_PREFIX = "epm_model!";
    private static final Map<Long, IModelCacheHelper> CACHES = new ConcurrentHashMap<>();
    /**
     * One context per thread, created on first use.
     */
    private static final ThreadLocal<ModelCacheContext> CURRENT = ThreadLocal.withInitial(ModelCacheContext::new);

    private final Map<Long, IModelCacheHelper> helpers = new HashMap<>();

    public static IModelCacheHelper getOrCreate(Long modelId) {
        // A null id is loaded fresh on every call and never kept; its getModelobj is null.
        if (modelId == null) {
            return ModelCacheHelper.load(null);
        }
        Map<Long, IModelCacheHelper> helpers = getCurrent().helpers;
        IModelCacheHelper helper = helpers.get(modelId);
        if (helper == null) {
            helper = CACHES.get(modelId);
            if (helper == null) {
                helper = ModelCacheHelper.load(modelId);
                // a model not (yet) in the tables is not kept
                if (helper.getModelobj() != null) {
                    CACHES.put(modelId, helper);
                }
            }
            // Only a model that exists is held in the thread context; an absent one is reloaded on
            // every call until its row appears.
            if (helper.getModelobj() != null) {
                helpers.put(modelId, helper);
            }
        }
        return helper;
    }

    /** The current thread's context. */
    public static ModelCacheContext getCurrent() {
        return CURRENT.get();
    }

    /** Drops this thread's context; the next getOrCreate takes the process cache again. */
    public void remove() {
        // Clearing first also empties the map for a caller still holding this context.
        helpers.clear();
        CURRENT.remove();
    }

    /** Drops the loaded cache of the model, so that the next getOrCreate reloads it from the tables. */
    public static void clear(Long modelId) {
        if (modelId != null) {
            CACHES.remove(modelId);
            // Only the calling thread's context drops it; other threads keep their helper until
            // their context is removed.
            getCurrent().helpers.remove(modelId);
        }
    }

    /** The cache key of a model id. */
    public static String getAcctId(Long modelId) {
        return ACCT_PREFIX + modelId;
    }

    /** The model id of a cache key made by getAcctId; null when the key is not one. */
    public static Long getBaseDataId(String acctId) {
        if (acctId == null || !acctId.startsWith(ACCT_PREFIX)) {
            return null;
        }
        String id = acctId.substring(ACCT_PREFIX.length());
        // "null" is what getAcctId makes for a null id; any other non-numeric rest throws
        // NumberFormatException.
        return "null".equals(id) ? null : Long.valueOf(id);
    }
}
