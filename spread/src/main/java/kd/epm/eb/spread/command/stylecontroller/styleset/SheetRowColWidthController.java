/*
 * Fills the context's size lists for the first sheet. Each row-header column gets its own width
 * entry, and all value columns share one entry. Each column-header row gets a height entry and is
 * also marked for auto-fit. The metric column or row receives 0 instead of a fixed size, and
 * auto-fit columns come from the manager's indent cells.
 */
package kd.epm.eb.spread.command.stylecontroller.styleset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.epm.eb.spread.command.stylecontroller.ISpreadStyleControl;
import kd.epm.eb.spread.command.stylecontroller.SpreadStyleControlContext;
import kd.epm.eb.spread.command.stylecontroller.SpreadStyleControlContext.RowColsWidth;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

/**
 * Sizes a dynamic sheet: row-header columns and value columns get their widths, column-header rows
 * their height; the metric column or row gets 0 (no fixed size, fitted to its names), and the
 * column-header rows are auto-fitted, as are the row-header columns that carry indented trees.
 */
public class SheetRowColWidthController implements ISpreadStyleControl {

    private static final long serialVersionUID = 1L;

    public static final int HEADER_WIDTH = 160;
    public static final int VALUE_WIDTH = 100;
    public static final int HEADER_HEIGHT = 24;

    @Override
    public void control(SpreadStyleControlContext context) {
        IEbSpreadManager manager = context.getEbSpreadManager();
        ISheet sheet = manager.getEbook().getSheet(0);
        Integer metricCol = manager.getMetricColIndex();
        Integer metricRow = manager.getMetricRowIndex();
        for (int col = Math.max(sheet.getDimColStart(), 0); col < sheet.getValueAreaColStart(); col++) {
            // The null check comes first because comparing an Integer with an int unboxes it.
            boolean metric = metricCol != null && metricCol == col;
            context.getColsWidths().add(new RowColsWidth(Collections.singletonList(col), metric ? 0 : HEADER_WIDTH));
        }
        List<Integer> valueCols = new ArrayList<>(16);
        for (int col = sheet.getValueAreaColStart(); col < sheet.getRealMaxCols(); col++) {
            valueCols.add(col);
        }
        // With no value columns, no entry is added, rather than an entry with an empty list.
        if (!valueCols.isEmpty()) {
            context.getColsWidths().add(new RowColsWidth(valueCols, VALUE_WIDTH));
        }
        for (int row = Math.max(sheet.getDimRowStart(), 0); row < sheet.getValueAreaRowStart(); row++) {
            boolean metric = metricRow != null && metricRow == row;
            context.getRowsheigths().add(new RowColsWidth(Collections.singletonList(row), metric ? 0 : HEADER_HEIGHT));
            context.getAutofitrows().add(row);
        }
        // Each non-empty list adds the column of its first cell once; lists starting in columns 0,
        // 0 and 1 give auto-fit columns 0 and 1.
        manager.getIndentcells().values().stream().filter(cells -> !cells.isEmpty())
                .map(cells -> cells.get(0).getCol()).distinct().forEach(col -> context.getAutofitcols().add(col));
    }
}
