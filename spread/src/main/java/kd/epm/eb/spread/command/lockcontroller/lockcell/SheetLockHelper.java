/*
 * Gives lock controllers one pass over every sheet of the manager's book. Each value cell whose
 * row and column both carry partition members gets a map of dimension number to member number,
 * built from page members, then row members, then column members. The caller's rule decides from
 * that map and the cell's {row, col} whether to lock the cell. Accepted positions are collected
 * across all sheets, and style cells among them are marked locked with a dark back colour. The
 * collected list is passed to context.setLockCells and returned.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

/**
 * Walks the value cells of a dynamic sheet that carry row and column members and locks those a rule
 * picks, in the dark colour, adding them to the context's locked cells.
 */
final class SheetLockHelper {

    /**
     * The rule gets the page, row and column members of a cell (dimension -> member number) and its
     * {row, col}; cells already locked are left out.
     */
    static List<Integer[]> lockCells(SpreadLockContext context, BiPredicate<Map<String, String>, Integer[]> rule) {
        IEbSpreadManager manager = context.getEbSpreadManager();
        List<Integer[]> locked = new ArrayList<>(16);
        // With no manager or no book, the empty list is returned and setLockCells is not called.
        if (manager == null || manager.getEbook() == null) {
            return locked;
        }
        Map<String, String> pageMembers = new HashMap<>(16);
        // Null page entries are skipped, so that dimension has no member in the rule's map unless
        // the row or column supplies one.
        for (Map.Entry<String, PageViewDimMember> entry : manager.getPageViewDims().entrySet()) {
            if (entry.getValue() != null) {
                pageMembers.put(entry.getKey(), entry.getValue().getNumber());
            }
        }
        for (ISheet sheet : manager.getEbook()) {
            int colStart = Math.max(sheet.getValueAreaColStart(), 0);
            // Column members are read once per sheet and indexed by col - colStart; with colStart
            // 3, column 5 sits at index 2.
            List<Map<String, CellDimMember>> colDimsByCol = new ArrayList<>(16);
            for (int col = colStart; col < sheet.getRealMaxCols(); col++) {
                colDimsByCol.add(manager.getColpartitionDimMemsByCol(col));
            }
            for (int row = Math.max(sheet.getValueAreaRowStart(), 0); row < sheet.getRealMaxRows(); row++) {
                Map<String, CellDimMember> rowDims = manager.getRowpartitionDimMemsByRow(row);
                // Rows without row members give the rule no cells.
                if (rowDims == null || rowDims.isEmpty()) {
                    continue;
                }
                Map<String, String> rowMembers = new HashMap<>(pageMembers);
                // Row members overwrite a page member of the same dimension, and column members
                // later overwrite both.
                rowDims.forEach((k, v) -> rowMembers.put(k, v.getDimMemberNumber()));
                for (int col = colStart; col < sheet.getRealMaxCols(); col++) {
                    Map<String, CellDimMember> colDims = colDimsByCol.get(col - colStart);
                    ECell cell = sheet.getECell(row, col);
                    // Cells already locked stay out of the result, so a cell locked earlier is not
                    // listed again.
                    if (colDims == null || colDims.isEmpty() || (cell instanceof StyleCell && ((StyleCell) cell).isLocked())) {
                        continue;
                    }
                    // A fresh copy per cell keeps one column's members from leaking into the next
                    // cell's map.
                    Map<String, String> members = new HashMap<>(rowMembers);
                    colDims.forEach((k, v) -> members.put(k, v.getDimMemberNumber()));
                    Integer[] index = {row, col};
                    if (rule.test(members, index)) {
                        locked.add(index);
                        // Positions of non-style cells are still returned, but nothing on those
                        // cells is changed.
                        if (cell instanceof StyleCell) {
                            ((StyleCell) cell).setLocked(true);
                            ((StyleCell) cell).setBackColor(AllCellLockController.DARKCOLOR);
                        }
                    }
                }
            }
        }
        context.setLockCells(locked);
        return locked;
    }

    private SheetLockHelper() {
    }
}
