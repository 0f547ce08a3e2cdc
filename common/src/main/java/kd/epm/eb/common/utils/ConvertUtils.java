package kd.epm.eb.common.utils;

import java.math.BigDecimal;

public class ConvertUtils {

    /**
     * Delegates to IDUtils.toLong.
     */
    public static Long toLong(Object value) {
        return IDUtils.toLong(value);
    }

    /** True when both are numbers of equal value (scale ignored), or both null. */
    public static boolean equalValue(BigDecimal value, Object other) {
        if (value == null || other == null) {
            return value == null && other == null;
        }
        // Other values go through toString, so text that is not a number throws
        // NumberFormatException. Example: 1.0 and "1.00" compare equal.
        BigDecimal o = other instanceof BigDecimal ? (BigDecimal) other : new BigDecimal(other.toString());
        return value.compareTo(o) == 0;
    }
}
