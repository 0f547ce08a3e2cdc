/*
 * Visits every value cell of the first sheet and looks up its metric's data type; for
 * DATATYPE_ENUM it sets text format "@" and left alignment. getFormatter in
 * SheetMetricDimStyleController has no enum case, so enum cells get their format only here.
 */
package kd.epm.eb.spread.command.stylecontroller.styleset;

import kd.epm.eb.spread.command.stylecontroller.ISpreadStyleControl;
import kd.epm.eb.spread.command.stylecontroller.SpreadStyleControlContext;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

/**
 * Value cells of enum metrics hold the text of an enum item: they are formatted as text and
 * aligned left.
 */
public class EnumMetricCellController implements ISpreadStyleControl {

    private static final long serialVersionUID = 1L;

    @Override
    public void control(SpreadStyleControlContext context) {
        IEbSpreadManager manager = context.getEbSpreadManager();
        ISheet sheet = manager.getEbook().getSheet(0);
        for (int row = sheet.getValueAreaRowStart(); row < sheet.getRealMaxRows(); row++) {
            for (int col = sheet.getValueAreaColStart(); col < sheet.getRealMaxCols(); col++) {
                // The row's metric is used when present, otherwise the column's; the result is
                // null when neither has one.
                String metric = SheetMetricDimStyleController.getMetric(manager, row, col);
                Integer dataType = manager.getMetricDatatypeMap().get(metric);
                ECell cell = sheet.getECell(row, col);
                // Checking for null first keeps the unboxing compare from throwing on cells whose
                // metric has no data type.
                if (dataType != null && dataType == SheetMetricDimStyleController.DATATYPE_ENUM && cell instanceof StyleCell) {
                    ((StyleCell) cell).setFormatter("@");
                    ((StyleCell) cell).setHAlign("left");
                }
            }
        }
    }
}
