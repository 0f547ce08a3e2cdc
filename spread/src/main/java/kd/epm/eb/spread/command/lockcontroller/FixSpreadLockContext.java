package kd.epm.eb.spread.command.lockcontroller;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * The lock context of a fixed template: the locked area styles the controllers collect for the
 * spread control. An area with a user style is locked without a back colour.
 */
public class FixSpreadLockContext extends BaseSpreadLockContext {

    /**
     * One entry per lock call, in call order, even when two calls name the same area.
     */
    private final List<AreasStyle> areasStyles = new ArrayList<>(16);

    public FixSpreadLockContext(IEbSpreadManager ebSpreadManager, ITemplateModel templateModel) {
        super(ebSpreadManager, templateModel);
    }

    public List<AreasStyle> getAreasStyles() {
        return areasStyles;
    }

    /**
     * A new locked style with no colour and no cells yet.
     */
    public AreasStyle getAreaStyle() {
        return getAreaStyle(null, null);
    }

    public AreasStyle getAreaStyle(String font, String backColor) {
        CellStyleInfo styleInfo = new CellStyleInfo();
        // setL(true) marks the style locked. A null colour or font leaves that attribute unset.
        styleInfo.setL(true);
        styleInfo.setBkc(backColor);
        styleInfo.setF(font);
        return new AreasStyle(new ArrayList<>(16), styleInfo);
    }

    /**
     * Locks the data part of every area, from its data start to the end of its range.
     */
    public void lockAllData(String font, String backColor) {
        // With no manager or no areas nothing is locked.
        List<MultiAreaManager> areaManagers = getEbSpreadManager() == null ? null : getEbSpreadManager().getMultiAreaManager();
        if (areaManagers == null) {
            return;
        }
        for (MultiAreaManager areaManager : areaManagers) {
            MultiAreaManager.ValueArea valueArea = areaManager.getValueAreaStart();
            // An area without a data start or a range is skipped.
            if (valueArea == null || areaManager.getAreaRange() == null) {
                continue;
            }
            // Counts are inclusive: a data start at row 3 and y_end 10 give 8 rows.
            int rows = areaManager.getAreaRange().getY_end() - valueArea.getData_row_start() + 1;
            int cols = areaManager.getAreaRange().getX_end() - valueArea.getData_col_start() + 1;
            AreasStyle areasStyle = styleOf(areaManager, font, backColor);
            areasStyle.getRange().add(new CellArea(valueArea.getData_row_start(), valueArea.getData_col_start(), rows, cols));
            areasStyles.add(areasStyle);
        }
    }

    /**
     * Locks one row (isrow) or column of an area's data part; rowcol counts from the data start.
     */
    public void lockRowCol(String font, String backColor, int rowcol, MultiAreaManager areaManager, boolean isrow) {
        // No null checks: the caller must pass an area that has both a data start and a range.
        // rowcol is not bounds-checked.
        MultiAreaManager.ValueArea valueArea = areaManager.getValueAreaStart();
        AreasStyle areasStyle = styleOf(areaManager, font, backColor);
        if (isrow) {
            int cols = areaManager.getAreaRange().getX_end() - valueArea.getData_col_start() + 1;
            // rowcol is an offset: a data start at row 3 and rowcol 2 lock sheet row 5.
            areasStyle.getRange().add(new CellArea(valueArea.getData_row_start() + rowcol, valueArea.getData_col_start(), 1, cols));
        } else {
            int rows = areaManager.getAreaRange().getY_end() - valueArea.getData_row_start() + 1;
            areasStyle.getRange().add(new CellArea(valueArea.getData_row_start(), valueArea.getData_col_start() + rowcol, rows, 1));
        }
        areasStyles.add(areasStyle);
    }

    private AreasStyle styleOf(MultiAreaManager areaManager, String font, String backColor) {
        // An area with a user style gets the lock without font or colour, so its own style still
        // shows.
        return areaManager.isUserStyle() ? getAreaStyle() : getAreaStyle(font, backColor);
    }
}
