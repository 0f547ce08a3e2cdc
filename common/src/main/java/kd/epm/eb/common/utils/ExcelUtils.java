package kd.epm.eb.common.utils;

/**
 * Spreadsheet positions.
 */
public class ExcelUtils {

    /**
     * The column letters of a 0-based column index: 0 is A, 25 Z, 26 AA.
     */
    public static String int2pos(int col) {
        StringBuilder pos = new StringBuilder();
        // Shifts to 1-based so each digit runs 1..26 with no zero; col 27 gives n 28, then "AB".
        int n = col + 1;
        while (n > 0) {
            int rem = (n - 1) % 26;
            pos.insert(0, (char) ('A' + rem));
            n = (n - 1) / 26;
        }
        return pos.toString();
    }

    private ExcelUtils() {
    }
}
