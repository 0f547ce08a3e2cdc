package kd.epm.eb.spread.command.lockcontroller;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

/**
 * The lock context of a dynamic sheet: the locked cells (row -> columns).
 */
public class SpreadLockContext extends BaseSpreadLockContext {

    /**
     * Rows keep the order in which they were first locked. TreeSet keeps each row's columns sorted
     * and free of duplicates.
     */
    private final Map<Integer, Set<Integer>> lockCells = new LinkedHashMap<>(16);

    public SpreadLockContext(IEbSpreadManager ebSpreadManager, ITemplateModel templateModel) {
        super(ebSpreadManager, templateModel);
    }

    public Map<Integer, Set<Integer>> getLockCells() {
        return lockCells;
    }

    /**
     * Adds the given {row, col} pairs to the locked cells already recorded.
     */
    public void setLockCells(List<Integer[]> cells) {
        // Adds to what is recorded and never removes. Each array needs at least a row and a
        // column.
        for (Integer[] cell : cells) {
            lockCells.computeIfAbsent(cell[0], k -> new TreeSet<>()).add(cell[1]);
        }
    }

    /**
     * Locks every value cell of every sheet (from the value area start to the real maximum row and
     * column) in the given font and back colour, and records them.
     */
    public void lockAllData(String font, String backColor) {
        IEBook ebook = getEbSpreadManager() == null ? null : getEbSpreadManager().getEbook();
        if (ebook == null) {
            return;
        }
        for (ISheet sheet : ebook) {
            // A negative value-area start is clamped to 0. Rows and columns end before the real
            // maximum.
            for (int row = Math.max(sheet.getValueAreaRowStart(), 0); row < sheet.getRealMaxRows(); row++) {
                for (int col = Math.max(sheet.getValueAreaColStart(), 0); col < sheet.getRealMaxCols(); col++) {
                    ECell cell = sheet.getECell(row, col);
                    // Only a StyleCell is restyled, but every position is recorded, including one
                    // with no cell.
                    if (cell instanceof StyleCell) {
                        StyleCell styleCell = (StyleCell) cell;
                        styleCell.setLocked(true);
                        // The back colour is always overwritten, even with null, while a null font
                        // keeps the cell's own font.
                        styleCell.setBackColor(backColor);
                        if (font != null) {
                            styleCell.setFont(font);
                        }
                    }
                    lockCells.computeIfAbsent(row, k -> new TreeSet<>()).add(col);
                }
            }
        }
    }
}
