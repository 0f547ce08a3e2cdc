package kd.epm.eb.common.utils;

public class IDUtils {

    /** The id of a number or text; 0 (the empty id) for null or blank text. */
    public static Long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            // Fractions truncate toward zero, so 3.9 gives 3.
            return ((Number) value).longValue();
        }
        String str = value.toString().trim();
        // Text that is not a whole number throws NumberFormatException.
        return str.isEmpty() ? 0L : Long.valueOf(str);
    }

    /** True for null or 0. */
    public static boolean isNull(Long id) {
        return id == null || id == 0L;
    }

    /**
     * Same test as isNull, so 0 counts as empty.
     */
    public static boolean isEmptyLong(Long id) {
        return isNull(id);
    }

    public static boolean isNotEmptyLong(Long id) {
        return !isNull(id);
    }

    public static String toString(Long id) {
        return id == null ? null : id.toString();
    }
}
