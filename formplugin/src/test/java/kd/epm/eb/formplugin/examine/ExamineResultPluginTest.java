/*
 * Tests the examine-result form plugin by opening it through the test harness with "name=value"
 * and "click=button" arguments and reading back the map of effects it records: page cache, shown
 * forms, visible panels, downloads, notifications, what was returned to the parent and whether the
 * form closed. Before each test the H2 database is reset from forms.sql. The export test switches
 * the request user to check permissions.
 */
package kd.epm.eb.formplugin.examine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.Example;
import kd.bos.context.RequestContext;

class ExamineResultPluginTest {

    @BeforeEach
    void setUp() {
        // H2 in-memory with DB_CLOSE_DELAY=-1 keeps the database alive while the JVM runs. The
        // name forms_j17 differs from the other test class's database, so the two do not share
        // seeded data.
        System.setProperty("kd.db.url", "jdbc:h2:mem:forms_j17;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
        // Runs before every test, so each test starts from the same seeded rows.
        Example.setUp("stubs/seed/forms.sql", 1L);
    }

    /**
     * A new plugin instance on every call, so nothing held by the plugin carries from one open to
     * the next.
     */
    private static Map<String, Object> open(String... args) {
        return Example.formsOpen(new ExamineResultPlugin(), "eb_examine_result", Arrays.asList(args));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> cache(Map<String, Object> told) {
        return (Map<String, String>) told.get("pageCache");
    }

    @Test
    @SuppressWarnings("unchecked")
    void opensTheCrossFormAndCommitsWhenAllPassed() {
        Map<String, Object> told = open("model=1", "reportIds=[101]", "key=commit", "click=btn_ok");
        // The result ids of report 101 are cached as a JSON array string. The filter and OK
        // handling below use the same ids.
        assertEquals("[301,302]", cache(told).get("ids"));
        assertEquals(Map.of("crosspanel", true), told.get("visible"));
        Map<String, Object> form = ((List<Map<String, Object>>) told.get("formsShown")).get(0);
        assertEquals("eb_examine_cross", form.get("formId"));
        assertEquals("crosspanel", form.get("targetKey"));
        // The page pool in the cache maps the cross form's id to the page id it was shown under,
        // so the test looks for that JSON fragment.
        assertTrue(cache(told).get("pagePool").contains("\"eb_examine_cross\":\"" + form.get("pageId") + "\""));
        Map<String, Object> params = (Map<String, Object>) form.get("customParams");
        assertEquals(1L, params.get("model"));
        // The cross form gets an "id in" filter over the same ids that were cached above.
        assertTrue(((String) params.get("filter")).contains("\"property\":\"id\",\"cp\":\"in\",\"value\":[301,302]"));
        // With key=commit and every result passed, OK hands "success" to the parent before
        // closing.
        assertEquals("success", told.get("returnedToParent"));
        assertEquals(true, told.get("closed"));

        // one report not passed (103 with bill 902), or another key: closed without success
        told = open("model=1", "reportIds=[101,103]", "key=commit", "click=btn_ok");
        assertNull(told.get("returnedToParent"));
        assertEquals(true, told.get("closed"));
        told = open("model=1", "reportIds=[101]", "key=view", "click=btn_ok");
        assertNull(told.get("returnedToParent"));
        assertEquals(true, told.get("closed"));
    }

    @Test
    void examineCheckReportsMatchByBillPairOrByProcessAlone() {
        Map<String, Object> told = open("model=1",
                "examineCheckReport=[{\"reportProcessId\":103,\"approveBillId\":901},{\"reportProcessId\":102}]");
        // One entry matches on process and bill together, and the other on process alone, because
        // it has no bill. Together they give two result ids.
        assertEquals("[303,304]", cache(told).get("ids"));

        told = open("model=1", "examineCheckReport=[{\"reportProcessId\":103,\"approveBillId\":902},{\"reportProcessId\":103,\"approveBillId\":901}]");
        // Two entries for the same process with different bills each match their own result.
        assertEquals("[304,305]", cache(told).get("ids"));

        // nothing to match: nothing shown, and OK has no ids to act on
        told = open("model=1", "examineCheckReport=[]", "click=btn_ok");
        assertNull(told.get("pageCache"));
        assertNull(told.get("formsShown"));
        assertEquals(false, told.get("closed"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void exportsByRowOrColumnWithPermissionAndNoReportError() throws Exception {
        // Both export buttons are clicked in one open, so downloads holds two files in click
        // order: by row, then by column.
        List<String> downloads = (List<String>) open("model=1", "reportIds=[101,102,103]", "click=btn_export", "click=btn_export2").get("downloads");
        // The header is followed by one row per result. A process with several bills is shown as
        // "process/bill", as in 103/901 and 103/902.
        assertEquals(Arrays.asList(
                "报表|勾稽关系|检查结果",
                "101|EX01 Revenue check|通过",
                "101|EX02 Cost check|批注通过",
                "102|EX01 Revenue check|不通过",
                "103/901|EX01 Revenue check|通过",
                "103/902|EX01 Revenue check|不通过(可批注)"), lines(downloads.get(0)));
        // The same results transposed: each original column becomes a row, and each result becomes
        // a column.
        assertEquals(Arrays.asList(
                "报表|101|101|102|103/901|103/902",
                "勾稽关系|EX01 Revenue check|EX02 Cost check|EX01 Revenue check|EX01 Revenue check|EX01 Revenue check",
                "检查结果|通过|批注通过|不通过|通过|不通过(可批注)"), lines(downloads.get(1)));

        // user 3: neither model admin nor granted the export item, in the report process
        RequestContext.get().setCurrUserId(3L);
        // User 3 without the export right gets no download, only an error notification.
        Map<String, Object> told = open("model=1", "reportIds=[101]", "click=btn_export");
        assertNull(told.get("downloads"));
        assertEquals("您没有报表编制的的勾稽报告导出操作权限。", error(told));
        // The same user 3 still gets a file when processType=task, so the permission check does
        // not stop this case.
        assertEquals(1, ((List<?>) open("model=1", "reportIds=[101]", "processType=task", "click=btn_export2").get("downloads")).size());
        RequestContext.get().setCurrUserId(2L);
        assertEquals(1, ((List<?>) open("model=1", "reportIds=[101]", "processType=report", "click=btn_export").get("downloads")).size());

        // Report 999 has no results. The plugin reports an error and does not even set the
        // downloads key.
        told = open("model=1", "reportIds=[999]", "click=btn_export");
        assertEquals("没有需要导出的勾稽关系检查报告。", error(told));
        assertFalse(told.containsKey("downloads"));
    }

    @SuppressWarnings("unchecked")
    private static String error(Map<String, Object> told) {
        List<Map<String, Object>> notes = (List<Map<String, Object>>) told.get("notifications");
        assertEquals("error", notes.get(0).get("type"));
        return (String) notes.get(0).get("text");
    }

    /**
     * Reads the first sheet of the downloaded workbook and joins each row's cells with "|". A
     * missing cell becomes an empty string. getStringCellValue expects every written cell to be
     * text.
     */
    private static List<String> lines(String url) throws Exception {
        List<String> lines = new ArrayList<>();
        // try-with-resources closes the workbook and its file even when an assertion inside fails.
        try (Workbook workbook = WorkbookFactory.create(new File(new URI(url)))) {
            for (Row row : workbook.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                for (int c = 0; c < row.getLastCellNum(); c++) {
                    Cell cell = row.getCell(c);
                    cells.add(cell == null ? "" : cell.getStringCellValue());
                }
                lines.add(String.join("|", cells));
            }
        }
        return lines;
    }
}
