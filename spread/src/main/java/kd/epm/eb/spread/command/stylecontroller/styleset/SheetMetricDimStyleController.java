/*
 * Styles the first sheet in three passes. First, each value cell gets the number format of its
 * metric's data type, found through getMetric and the manager's metric data type map. Next, header
 * cells are set bold: those in the metric column on value rows only, and those in the metric row
 * on value columns only. Last, one area style with FONT covering the whole value area is added to
 * the context. getMetric is public and EnumMetricCellController uses it too.
 */
package kd.epm.eb.spread.command.stylecontroller.styleset;

import java.util.ArrayList;
import java.util.Map;

import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.command.stylecontroller.ISpreadStyleControl;
import kd.epm.eb.spread.command.stylecontroller.SpreadStyleControlContext;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

/**
 * Styles a dynamic sheet by its metric dimension: value cells get the number format of their
 * metric's data type, the metric header cells are bold, and the value area gets the sheet font.
 */
public class SheetMetricDimStyleController implements ISpreadStyleControl {

    private static final long serialVersionUID = 1L;

    /** Metric data types (epm_member.datatype). */
    public static final int DATATYPE_AMOUNT = 1;
    public static final int DATATYPE_RATIO = 2;
    public static final int DATATYPE_TEXT = 3;
    /**
     * No case in getFormatter maps this type, so the first pass leaves enum cells unformatted.
     */
    public static final int DATATYPE_ENUM = 4;
    public static final int DATATYPE_DATE = 5;

    /**
     * Used as is for the value area and with a "bold " prefix for metric header cells.
     */
    public static final String FONT = "10pt Microsoft YaHei";

    @Override
    public void control(SpreadStyleControlContext context) {
        IEbSpreadManager manager = context.getEbSpreadManager();
        ISheet sheet = manager.getEbook().getSheet(0);
        int rowStart = sheet.getValueAreaRowStart();
        int colStart = sheet.getValueAreaColStart();
        for (int row = rowStart; row < sheet.getRealMaxRows(); row++) {
            for (int col = colStart; col < sheet.getRealMaxCols(); col++) {
                Integer dataType = manager.getMetricDatatypeMap().get(getMetric(manager, row, col));
                // Unknown or unmapped data types yield null, and the cell's format is left
                // untouched.
                String formatter = dataType == null ? null : getFormatter(dataType);
                ECell cell = sheet.getECell(row, col);
                if (formatter != null && cell instanceof StyleCell) {
                    ((StyleCell) cell).setFormatter(formatter);
                }
            }
        }
        Integer metricCol = manager.getMetricColIndex();
        Integer metricRow = manager.getMetricRowIndex();
        // Starts at the dimension starts, clamped to 0, so header cells are covered too.
        for (int row = Math.max(sheet.getDimRowStart(), 0); row < sheet.getRealMaxRows(); row++) {
            for (int col = Math.max(sheet.getDimColStart(), 0); col < sheet.getRealMaxCols(); col++) {
                // && binds before ||: with metricCol 1 and rowStart 3, cell (5,1) turns bold and
                // (2,1) does not.
                boolean metricHeader = metricCol != null && col == metricCol && row >= rowStart
                        || metricRow != null && row == metricRow && col >= colStart;
                ECell cell = sheet.getECell(row, col);
                if (metricHeader && cell instanceof StyleCell) {
                    ((StyleCell) cell).setFont("bold " + FONT);
                }
            }
        }
        // An empty value area adds no style; with 10 real rows and rowStart 3, the area spans 7
        // rows.
        if (sheet.getRealMaxRows() > rowStart && sheet.getRealMaxCols() > colStart) {
            CellStyleInfo style = new CellStyleInfo();
            style.setF(FONT);
            AreasStyle areasStyle = new AreasStyle(new ArrayList<>(1), style);
            areasStyle.getRange().add(new CellArea(rowStart, colStart, sheet.getRealMaxRows() - rowStart, sheet.getRealMaxCols() - colStart));
            context.getAreasStyles().add(areasStyle);
        }
    }

    /** The metric of a value cell, from its row or its column; null when neither holds one. */
    public static String getMetric(IEbSpreadManager manager, int row, int col) {
        String metric = SysDimensionEnum.Metric.getNumber();
        Map<String, CellDimMember> rowMems = manager.getRowpartitionDimMemsByRow(row);
        // The row is checked first, so when both row and column carry a metric, the row's wins.
        if (rowMems != null && rowMems.get(metric) != null) {
            return rowMems.get(metric).getDimMemberNumber();
        }
        Map<String, CellDimMember> colMems = manager.getColpartitionDimMemsByCol(col);
        if (colMems != null && colMems.get(metric) != null) {
            return colMems.get(metric).getDimMemberNumber();
        }
        return null;
    }

    private static String getFormatter(int dataType) {
        // Maps a data type to its format pattern, e.g. DATATYPE_RATIO (2) gives "0.00%"; enum and
        // any other type give null.
        switch (dataType) {
            case DATATYPE_AMOUNT:
                return "#,##0.00";
            case DATATYPE_RATIO:
                return "0.00%";
            case DATATYPE_TEXT:
                return "@";
            case DATATYPE_DATE:
                return "yyyy-MM-dd";
            default:
                return null;
        }
    }
}
