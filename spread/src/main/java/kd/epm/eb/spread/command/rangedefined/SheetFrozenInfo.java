package kd.epm.eb.spread.command.rangedefined;

import java.io.Serializable;

/**
 * Where a sheet is frozen: the rows above row and the columns left of col stay in view; the
 * trailing counts freeze rows or columns at the bottom or right (null for none).
 */
public class SheetFrozenInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Integer row;
    private final Integer trailingRow;
    private final Integer col;
    private final Integer trailingCol;

    /**
     * Any of the four may be null, and none is range-checked. The fields are final, so an instance
     * never changes once built.
     */
    public SheetFrozenInfo(Integer row, Integer trailingRow, Integer col, Integer trailingCol) {
        this.row = row;
        this.trailingRow = trailingRow;
        this.col = col;
        this.trailingCol = trailingCol;
    }

    public Integer getRow() {
        return row;
    }

    public Integer getTrailingRow() {
        return trailingRow;
    }

    public Integer getCol() {
        return col;
    }

    public Integer getTrailingCol() {
        return trailingCol;
    }
}
