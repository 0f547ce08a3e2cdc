package kd.epm.eb.common.utils;

public class LogUtils {

    /** Milliseconds since begin (a System.nanoTime() value), e.g. "12ms". */
    public static String use(long begin) {
        // Whole milliseconds, truncated: 1.9 ms elapsed gives "1ms".
        return (System.nanoTime() - begin) / 1_000_000L + "ms";
    }
}
