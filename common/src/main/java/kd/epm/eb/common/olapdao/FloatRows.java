package kd.epm.eb.common.olapdao;

import java.util.ArrayList;
import java.util.List;

/**
 * The float rows found for one float area of a report: one row per combination of float-dimension members.
 */
public class FloatRows {

    private String number;
    private int seq;
    /**
     * The order of these dimension numbers fixes the order of the members in each FloatRow's
     * colItems.
     */
    private List<String> floatDims;
    private int rangeType;
    /**
     * Starts as an empty list rather than null, so rows can be added through getFloatRows()
     * directly; setFloatRows replaces the whole list.
     */
    private List<FloatRow> floatRows = new ArrayList<>(16);

    public FloatRows(String number, int seq, List<String> floatDims) {
        this.number = number;
        this.seq = seq;
        this.floatDims = floatDims;
    }

    public String getNumber() {
        return number;
    }

    public int getSeq() {
        return seq;
    }

    public List<String> getFloatDims() {
        return floatDims;
    }

    public int getRangeType() {
        return rangeType;
    }

    public void setRangeType(int rangeType) {
        this.rangeType = rangeType;
    }

    public List<FloatRow> getFloatRows() {
        return floatRows;
    }

    public void setFloatRows(List<FloatRow> floatRows) {
        this.floatRows = floatRows;
    }

    /**
     * One float row per member combination, e.g. colItems ["E01","P01"] when floatDims is
     * ["Entity","Period"].
     */
    public static class FloatRow {
        /** Member numbers, one per float dimension in the order of floatDims. */
        private List<String> colItems;

        public List<String> getColItems() {
            return colItems;
        }

        public void setColItems(List<String> colItems) {
            this.colItems = colItems;
        }
    }
}
