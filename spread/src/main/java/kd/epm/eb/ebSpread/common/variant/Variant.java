package kd.epm.eb.ebSpread.common.variant;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * A cell value with its type code: 3 int, 7 text, 8 boolean, 9 long, 10 decimal, 12 date, 13 calendar.
 */
public class Variant implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The code travels with the value, so each constant's number must stay as it is.
     */
    public static final int VT_INT = 3;
    public static final int VT_STRING = 7;
    public static final int VT_BOOLEAN = 8;
    public static final int VT_LONG = 9;
    public static final int VT_DECIMAL = 10;
    public static final int VT_DATE = 12;
    public static final int VT_CALENDAR = 13;

    private final Object value;
    private final int vt;

    public Variant(Object value, int vt) {
        this.value = value;
        this.vt = vt;
    }

    /**
     * The type code follows the value's class; other numbers are kept as decimals, anything else as text.
     */
    public static Variant of(Object value) {
        if (value instanceof Integer) {
            return new Variant(value, VT_INT);
        } else if (value instanceof Long) {
            return new Variant(value, VT_LONG);
        } else if (value instanceof BigDecimal) {
            return new Variant(value, VT_DECIMAL);
        } else if (value instanceof Number) {
            return new Variant(new BigDecimal(value.toString()), VT_DECIMAL);
        } else if (value instanceof Boolean) {
            return new Variant(value, VT_BOOLEAN);
        } else if (value instanceof Date) {
            return new Variant(value, VT_DATE);
        } else if (value instanceof Calendar) {
            return new Variant(value, VT_CALENDAR);
        }
        // A null value stays null, typed as text.
        return new Variant(value == null ? null : value.toString(), VT_STRING);
    }

    public Object getValue() {
        return value;
    }

    public int getVt() {
        return vt;
    }

    /**
     * The text form the sheet JSON carries: dates and calendars as epoch milliseconds, others as their own text.
     */
    @Override
    public String toString() {
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        } else if (value instanceof Calendar) {
            return String.valueOf(((Calendar) value).getTimeInMillis());
        } else if (value instanceof BigDecimal) {
            // Plain form avoids exponents: 1E+3 prints as "1000".
            return ((BigDecimal) value).toPlainString();
        }
        // A null value prints as "null".
        return String.valueOf(value);
    }
}
