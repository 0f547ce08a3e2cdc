/*
 * Holds a fixed row and column span for a StyleCell; EBook writes the pair as rs and cs whenever a
 * cell has one, with no check on the numbers.
 */
package kd.epm.eb.spread.template.spreadmanager.hander;

import java.io.Serializable;

/**
 * How many rows and columns a cell spans.
 */
public class ESpanInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int rowSpan;
    private final int colSpan;

    public ESpanInfo(int rowSpan, int colSpan) {
        this.rowSpan = rowSpan;
        this.colSpan = colSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public int getColSpan() {
        return colSpan;
    }
}
