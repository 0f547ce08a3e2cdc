package kd.epm.eb.common.utils.cache;

import java.util.concurrent.TimeUnit;

/**
 * A shared key/value string cache.
 */
public interface ICache {

    String get(String key);

    /**
     * Keeps the entry until removed or replaced.
     */
    void set(String key, String value);

    /** Keeps the entry for the given time only. */
    void set(String key, String value, long timeout, TimeUnit unit);

    void remove(String key);
}
