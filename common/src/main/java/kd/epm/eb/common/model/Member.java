package kd.epm.eb.common.model;

import java.io.Serializable;

/**
 * A member as a template names it: its dimension, number and range (RangeEnum index).
 */
public class Member implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dimension;
    private String number;
    /**
     * Holds a RangeEnum index (10, 30, 50 or 70), not an ordinal, and nothing here checks it.
     */
    private int range;

    public Member(String dimension, String number, int range) {
        this.dimension = dimension;
        this.number = number;
        this.range = range;
    }

    public String getDimension() {
        return dimension;
    }

    public String getNumber() {
        return number;
    }

    public int getRange() {
        return range;
    }
}
