/*
 * Immutable, serializable rectangle of spreadsheet cells, given by its start and end column and
 * row.
 */
package kd.epm.eb.common.utils;

import java.io.Serializable;

/**
 * A rectangle of cells: x is the column, y the row; both ends are included.
 */
public class RangeModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int x_start;
    private final int y_start;
    private final int x_end;
    private final int y_end;

    public RangeModel(int x_start, int y_start, int x_end, int y_end) {
        this.x_start = x_start;
        this.y_start = y_start;
        this.x_end = x_end;
        this.y_end = y_end;
    }

    /**
     * Only the end coordinates have getters, under two spellings that return the same fields. The
     * start coordinates appear only in toString.
     */
    public int getX_end() {
        return x_end;
    }

    public int getY_end() {
        return y_end;
    }

    public int getXEnd() {
        return x_end;
    }

    public int getYEnd() {
        return y_end;
    }

    @Override
    public String toString() {
        return "RangeModel{x_start=" + x_start + ", y_start=" + y_start + ", x_end=" + x_end + ", y_end=" + y_end + "}";
    }
}
