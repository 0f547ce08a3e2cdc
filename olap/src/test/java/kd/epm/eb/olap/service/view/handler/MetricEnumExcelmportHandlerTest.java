/*
 * Tests the metric enum import handler over two workbooks built with POI. Data is read from sheet
 * row 3 on, with blank and missing rows skipped. Cell text is trimmed, and numeric cells come back
 * as text. A workbook in which any row lacks its number or its name gives no rows at all and
 * records its problems by sheet row. The handler fills one ValidResult per workbook, in the order
 * given.
 */
package kd.epm.eb.olap.service.view.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.olap.service.view.context.SaveMemberContext;
import kd.epm.eb.olap.service.view.valid.ValidResult;

class MetricEnumExcelmportHandlerTest {

    /** Title rows 0-1, header at row 2, data rows from row 3 on (null: no row, "": an empty cell). */
    private static Workbook workbook(Object[]... data) {
        // Row 1 stays absent, and the header row names the number and name columns.
        Workbook wb = new XSSFWorkbook();
        Sheet sheet = wb.createSheet();
        sheet.createRow(0).createCell(0).setCellValue("Metric enums");
        Row head = sheet.createRow(2);
        head.createCell(0).setCellValue("number");
        head.createCell(1).setCellValue("name");
        for (int i = 0; i < data.length; i++) {
            if (data[i] == null) {
                continue;
            }
            Row row = sheet.createRow(3 + i);
            for (int j = 0; j < data[i].length; j++) {
                // Numbers become numeric cells, so 1001 is stored as a double and must come back
                // as the text 1001.
                if (data[i][j] instanceof Number) {
                    row.createCell(j).setCellValue(((Number) data[i][j]).doubleValue());
                } else if (!"".equals(data[i][j])) {
                    row.createCell(j).setCellValue((String) data[i][j]);
                }
            }
        }
        return wb;
    }

    private static Map<String, String> enumRow(String number, String name) {
        Map<String, String> map = new HashMap<>();
        map.put("number", number);
        map.put("name", name);
        return map;
    }

    @Test
    void importsRowsFromIndexThreeAndRejectsWorkbookWithEmptyCells() {
        // In good, null leaves sheet row 4 absent and the blank row 5 yields nothing. " High "
        // must come back trimmed.
        Workbook good = workbook(new Object[]{"M01", " High "}, null, new Object[]{"", ""}, new Object[]{1001, "Low"});
        // In bad, sheet row 4 lacks a name and row 5 lacks a number, while row 3 is complete.
        Workbook bad = workbook(new Object[]{"M01", "High"}, new Object[]{"M02", ""}, new Object[]{"", "Low"});
        List<ValidResult<String>> valids = new ArrayList<>();
        List<Map<String, String>> rows = new MetricEnumExcelmportHandler(new SaveMemberContext())
                .execute(Arrays.asList(good, bad), valids, new LogStats("test"));

        // Only good's rows come out; bad's complete M01 row is dropped along with its workbook.
        assertEquals(Arrays.asList(enumRow("M01", "High"), enumRow("1001", "Low")), rows);
        assertEquals(2, valids.size());
        assertTrue(valids.get(0).isOk());
        // Problem keys are sheet row indexes, 4 and 5, and complete row 3 has none.
        assertEquals(Arrays.asList(4, 5), new ArrayList<>(valids.get(1).getValidResults().keySet()));
        assertEquals(Collections.singletonList("编码或者名称为空、导入错误"), valids.get(1).getValidResults().get(4));
    }
}
