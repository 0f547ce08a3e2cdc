/*
 * Implements a sheet as a growable list of rows of cells addressed by zero-based row and column.
 * getECell is where cells come from: it pads the table with empty rows and null slots up to the
 * place. It then makes a StyleCell or a plain ECell by the styleCell flag at that moment, and
 * widens the real row and column counts to cover it. The four start positions stay -1 until set,
 * and the other fields are kept for callers through the accessors.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ESheet implements ISheet {

    private static final long serialVersionUID = 1L;

    private final String sheetName;
    private int valueAreaRowStart = -1;
    private int valueAreaColStart = -1;
    private int dimRowStart = -1;
    private int dimColStart = -1;
    /**
     * These start at the constructor values and only grow, through getECell; nothing here lowers
     * them.
     */
    private int realMaxRows;
    private int realMaxCols;
    private boolean isdatachanged;
    /**
     * Read only when a cell is made, so changing it later leaves cells already made as their
     * class.
     */
    private boolean styleCell;
    private Map<String, Object> sheetDefaults;
    private final List<List<ECell>> table = new ArrayList<>(16);

    public ESheet(String sheetName, int realMaxRows, int realMaxCols) {
        this.sheetName = sheetName;
        this.realMaxRows = realMaxRows;
        this.realMaxCols = realMaxCols;
    }

    @Override
    public String getSheetName() {
        return sheetName;
    }

    @Override
    public int getValueAreaRowStart() {
        return valueAreaRowStart;
    }

    @Override
    public void setValueAreaRowStart(int valueAreaRowStart) {
        this.valueAreaRowStart = valueAreaRowStart;
    }

    @Override
    public int getValueAreaColStart() {
        return valueAreaColStart;
    }

    @Override
    public void setValueAreaColStart(int valueAreaColStart) {
        this.valueAreaColStart = valueAreaColStart;
    }

    @Override
    public int getDimRowStart() {
        return dimRowStart;
    }

    @Override
    public void setDimRowStart(int dimRowStart) {
        this.dimRowStart = dimRowStart;
    }

    @Override
    public int getDimColStart() {
        return dimColStart;
    }

    @Override
    public void setDimColStart(int dimColStart) {
        this.dimColStart = dimColStart;
    }

    @Override
    public int getRealMaxRows() {
        return realMaxRows;
    }

    @Override
    public int getRealMaxCols() {
        return realMaxCols;
    }

    @Override
    public boolean isIsdatachanged() {
        return isdatachanged;
    }

    @Override
    public void setIsdatachanged(boolean isdatachanged) {
        this.isdatachanged = isdatachanged;
    }

    @Override
    public boolean isStyleCell() {
        return styleCell;
    }

    @Override
    public void setStyleCell(boolean styleCell) {
        this.styleCell = styleCell;
    }

    @Override
    public Map<String, Object> getSheetDefaults() {
        return sheetDefaults;
    }

    @Override
    public void setSheetDefaults(Map<String, Object> sheetDefaults) {
        this.sheetDefaults = sheetDefaults;
    }

    @Override
    public List<List<ECell>> getTable() {
        // The live table is returned, so cells added straight into it do not raise the real
        // counts.
        return table;
    }

    @Override
    public ECell getECell(int row, int col) {
        // On an empty table, getECell(2,1) adds rows 0 to 2 and fills row 2 with two nulls. It
        // then puts a new cell at column 1 and moves the counts from 0 by 0 to 3 by 2. A negative
        // row or column skips the padding, and the get below throws IndexOutOfBoundsException.
        while (table.size() <= row) {
            table.add(new ArrayList<>(16));
        }
        List<ECell> cells = table.get(row);
        while (cells.size() <= col) {
            cells.add(null);
        }
        ECell cell = cells.get(col);
        if (cell == null) {
            cell = styleCell ? new StyleCell(row, col) : new ECell(row, col);
            cells.set(col, cell);
            realMaxRows = Math.max(realMaxRows, row + 1);
            realMaxCols = Math.max(realMaxCols, col + 1);
        }
        return cell;
    }
}
