/*
 * Exports relation check results of reports to an xlsx file and hands it to the view for download.
 * A header line is built first, then one line of report name, relation and result text per
 * relation. When exporting by column the lines are transposed into three, then written with POI
 * and saved in a fresh temp directory.
 */
package kd.epm.eb.formplugin.examine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReportV2;
import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;

/**
 * 勾稽报告导出：按行导出时每张报表的每条勾稽关系一行；按列导出时行列转置，每条一列
 */
public class ExamineResultExportUtil {

    public static void exportResultData(List<ExamineCheckReportV2> reports, IFormView view, boolean exportDataByColumn) {
        // Header labels are loaded as localized strings, so the sheet follows the user's language.
        String report = ResManager.loadKDString("报表", "ExamineResultExportUtil_0", "epm-eb-formplugin", new Object[0]);
        String relation = ResManager.loadKDString("勾稽关系", "ExamineResultExportUtil_1", "epm-eb-formplugin", new Object[0]);
        String result = ResManager.loadKDString("检查结果", "ExamineResultExportUtil_2", "epm-eb-formplugin", new Object[0]);
        List<List<String>> lines = new ArrayList<>(16);
        lines.add(List.of(report, relation, result));
        // Each report adds one line per entry of its relation results map, in that map's iteration
        // order.
        for (ExamineCheckReportV2 r : reports) {
            for (Map.Entry<String, ExamineCheckResultEnum> entry : r.getRelationResults().entrySet()) {
                lines.add(List.of(r.getReportName(), entry.getKey(), text(entry.getValue())));
            }
        }
        // Transposes so that cell c of every line becomes line c: a header plus 4 relation lines
        // turn into 3 lines of 5 cells.
        if (exportDataByColumn) {
            List<List<String>> columns = new ArrayList<>(3);
            // Three is the fixed width of every line built above.
            for (int c = 0; c < 3; c++) {
                List<String> line = new ArrayList<>(lines.size());
                for (List<String> row : lines) {
                    line.add(row.get(c));
                }
                columns.add(line);
            }
            lines = columns;
        }
        String fileName = ResManager.loadKDString("勾稽关系检查报告", "ExamineResultExportUtil_3", "epm-eb-formplugin", new Object[0]) + ".xlsx";
        byte[] bytes = write(lines, exportDataByColumn ? "byColumn" : "byRow");
        try {
            // A new temp directory per export keeps files with the same localized name apart.
            Path file = Files.createTempDirectory("examine").resolve(fileName);
            Files.write(file, bytes);
            view.download(file.toUri().toString());
        } catch (IOException e) {
            // Any I/O failure reaches the caller as a KDBizException carrying the message.
            throw new KDBizException(e.getMessage());
        }
    }

    private static String text(ExamineCheckResultEnum result) {
        // A null result is written as an empty cell.
        return result == null ? "" : result.getDescription().loadKDString();
    }

    private static byte[] write(List<List<String>> lines, String sheetName) {
        // Both resources close once the bytes are taken, and a write failure becomes a
        // KDBizException.
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet(sheetName);
            for (int r = 0; r < lines.size(); r++) {
                Row row = sheet.createRow(r);
                List<String> line = lines.get(r);
                for (int c = 0; c < line.size(); c++) {
                    row.createCell(c).setCellValue(line.get(c));
                }
            }
            workbook.write(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
    }
}
