package kd.epm.eb.common.utils.excelImport;

import java.math.BigDecimal;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;

/**
 * Reading cells of an imported workbook.
 */
public class POIUtils {

    /**
     * True when the first lastCellNum cells of the row are all blank.
     */
    public static boolean isBreak(Row row, int lastCellNum) {
        if (row == null) {
            return true;
        }
        // Cells past lastCellNum are not checked; whitespace-only text counts as blank.
        for (int i = 0; i < lastCellNum; i++) {
            String value = getStringValue(row.getCell(i));
            if (value != null && !value.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The cell's value as trimmed text (a whole number without ".0"); null for no cell.
     */
    public static String getStringValue(Cell cell) {
        if (cell == null) {
            return null;
        }
        CellType type = cell.getCellType();
        if (type == CellType.FORMULA) {
            // Uses the cached formula result; nothing is recalculated.
            type = cell.getCachedFormulaResultType();
        }
        switch (type) {
            case STRING:
                return cell.getStringCellValue().trim();
            case NUMERIC:
                // 5.0 gives "5" and 1e2 gives "100"; date cells arrive as day numbers.
                return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
            case BOOLEAN:
                return String.valueOf(cell.getBooleanCellValue());
            default:
                // Blank and error cells give "".
                return "";
        }
    }
}
