package kd.epm.eb.common.cache.threadlocal;

/**
 * Per-thread switches of the model caches.
 */
public class EpmThreadLocalUtils {

    /** Whether a cache of the model must compare its version before use: always, in one process. */
    public static boolean needDimCheckVersion(Long modelId) {
        // Returning true makes getOrCreate compare against the shared version on every call.
        return true;
    }
}
