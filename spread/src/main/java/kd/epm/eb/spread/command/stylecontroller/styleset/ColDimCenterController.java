/*
 * Sets horizontal alignment to "center" on the style cells of the first sheet. The cells lie
 * between the dimension row start and the value-area row start, from the value-area column start
 * to the last real column.
 */
package kd.epm.eb.spread.command.stylecontroller.styleset;

import kd.epm.eb.spread.command.stylecontroller.ISpreadStyleControl;
import kd.epm.eb.spread.command.stylecontroller.SpreadStyleControlContext;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

/**
 * Centres the member cells of the column dimensions (above the value area).
 */
public class ColDimCenterController implements ISpreadStyleControl {

    private static final long serialVersionUID = 1L;

    @Override
    public void control(SpreadStyleControlContext context) {
        ISheet sheet = context.getEbSpreadManager().getEbook().getSheet(0);
        // A negative dimension row start is clamped to 0; with start 0 and value rows from 2, rows
        // 0 and 1 are centred.
        for (int row = Math.max(sheet.getDimRowStart(), 0); row < sheet.getValueAreaRowStart(); row++) {
            for (int col = sheet.getValueAreaColStart(); col < sheet.getRealMaxCols(); col++) {
                ECell cell = sheet.getECell(row, col);
                if (cell instanceof StyleCell) {
                    ((StyleCell) cell).setHAlign("center");
                }
            }
        }
    }
}
