/*
 * Process-wide singleton over a ConcurrentHashMap of string values. Expiry is checked only on
 * read, so an expired entry stays in memory until its key is read, overwritten or removed.
 */
package kd.epm.eb.common.utils.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The process's shared cache: an in-process map whose entries may carry an expiry time.
 */
public class Cache implements ICache {

    private static final Cache INSTANCE = new Cache();

    private final Map<String, Entry> map = new ConcurrentHashMap<>();

    public static ICache get() {
        return INSTANCE;
    }

    @Override
    public String get(String key) {
        Entry e = map.get(key);
        if (e == null) {
            return null;
        }
        // An expireAt of 0 marks an entry with no timeout; a timed entry expires once the clock
        // reaches expireAt.
        if (e.expireAt > 0 && System.currentTimeMillis() >= e.expireAt) {
            // The two-argument remove drops only this exact entry, so a value set concurrently
            // under the same key is not lost.
            map.remove(key, e);
            return null;
        }
        return e.value;
    }

    @Override
    public void set(String key, String value) {
        map.put(key, new Entry(value, 0L));
    }

    @Override
    public void set(String key, String value, long timeout, TimeUnit unit) {
        map.put(key, new Entry(value, System.currentTimeMillis() + unit.toMillis(timeout)));
    }

    @Override
    public void remove(String key) {
        map.remove(key);
    }

    private static final class Entry {
        final String value;
        final long expireAt;

        Entry(String value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }
}
