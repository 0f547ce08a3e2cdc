package kd.epm.eb.spread.command.rangedefined;

import java.io.Serializable;

/**
 * A block of cells: its first row and column and how many rows and columns it spans.
 */
public class CellArea implements Serializable {

    private static final long serialVersionUID = 1L;

    private int r;
    private int c;
    private int rc;
    private int cc;

    /**
     * rc and cc are counts, not end indices. CellArea(2, 3, 4, 5) covers rows 2 to 5 and columns 3
     * to 7. Nothing is range-checked.
     */
    public CellArea(int r, int c, int rc, int cc) {
        this.r = r;
        this.c = c;
        this.rc = rc;
        this.cc = cc;
    }

    public int getR() {
        return r;
    }

    public int getC() {
        return c;
    }

    public int getRc() {
        return rc;
    }

    public int getCc() {
        return cc;
    }

    @Override
    public String toString() {
        return "CellArea{r=" + r + ", c=" + c + ", rc=" + rc + ", cc=" + cc + "}";
    }
}
