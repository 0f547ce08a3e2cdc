/*
 * Tests the budget examine-check command through the harness. The harness takes a parameter map
 * and returns the built ReportCheckRange under "checkRange" and the view's notifications and
 * returnData under "view". The seed is reloaded before each test because the empty-report case
 * deletes stored result rows. The test cases cover fixed and floating template areas, entity
 * ranges of dynamic templates, and the tips shown when nothing is checked.
 */
package kd.epm.eb.formplugin.task.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.Example;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.examine.request.CheckRange;
import kd.epm.eb.common.examine.request.ReportCheckRange;

class BgExamineCheckCommandTest {

    /**
     * This tip is expected when a process has no related relations and key=examine_remark.
     */
    private static final String NO_RELATION = "未检测关联的勾稽关系，无需检查，可直接提交。";

    @BeforeEach
    void setUp() {
        Example.setUp("stubs/seed/examine.sql", 1L);
    }

    private static Map<String, Object> run(String... args) {
        // Each argument is split at its first "=", so every argument must contain one, and later
        // "=" signs stay in the value. LinkedHashMap keeps argument order, and a repeated name
        // keeps its last value.
        Map<String, String> p = new LinkedHashMap<>();
        for (String a : args) {
            p.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
        }
        return Example.examineCheck(p);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> notes(Map<String, Object> out) {
        // Falls back to an empty list, so tests can assert that no tip was shown.
        return (List<Map<String, Object>>) ((Map<String, Object>) out.get("view")).getOrDefault("notifications", List.of());
    }

    private static Object returnData(Map<String, Object> out) {
        return ((Map<?, ?>) out.get("view")).get("returnData");
    }

    private static Set<String> members(Map<String, Object> out, int range, String dim) {
        // Copying into a TreeSet makes the comparison independent of the order the command
        // produced the members in.
        return new TreeSet<>(((ReportCheckRange) out.get("checkRange")).getCheckRangeList().get(range).getMemberMap().get(dim));
    }

    @Test
    void fixedTemplateAreasArePassed() {
        // Process 701 with report r1 gives two ranges: the fixed area with seq 0 and the float
        // area with seq 1.
        Map<String, Object> out = run("process=701", "current_report_id=r1");
        ReportCheckRange range = (ReportCheckRange) out.get("checkRange");
        assertEquals(2, range.getCheckRangeList().size());
        CheckRange area = range.getCheckRangeList().get(0);
        assertEquals(0, area.getSeq());
        assertEquals(Set.of("A01", "A0101", "A0102"), area.getMemberMap().get("Account"));
        assertEquals(Set.of("CNY"), area.getMemberMap().get("Currency"));
        assertEquals(Set.of("E0101"), area.getMemberMap().get("Entity"));
        assertEquals(Set.of("Budget"), area.getMemberMap().get("DataType"));
        // The BudgetPeriod range holds 9 members. The test checks only the count.
        assertEquals(9, area.getMemberMap().get("BudgetPeriod").size());
        assertEquals(Set.of("EntityInput"), area.getMemberMap().get("AuditTrail"));
        assertEquals("EX01", area.getReportRelations().get(0).getExamineNumber());
        CheckRange floatArea = range.getCheckRangeList().get(1);
        assertEquals(1, floatArea.getSeq());
        assertEquals(Set.of("A0201"), floatArea.getMemberMap().get("Account"));
        assertEquals(Set.of("E0101", "E010101"), floatArea.getReportRelations().get(0).getEntityNumbers());
        assertEquals(3002L, range.getCurrPeriodId());
        assertEquals(Set.of("8181"), range.getDimRelMap().get("Account"));
        assertEquals("success", notes(out).get(0).get("type"));
        assertEquals(Boolean.TRUE, returnData(out));
    }

    @Test
    void nothingCheckedWithoutSavedOrEmptyReport() {
        // Without current_report_id nothing is checked, and the user is asked to save the report
        // first.
        Map<String, Object> out = run("process=701");
        assertNull(out.get("checkRange"));
        assertEquals("请先保存报表后，再进行勾稽检查。", notes(out).get(0).get("text"));

        // Exactly one stored result exists for process 703 before the run. The empty-report check
        // removes it, as the count of 0 below shows.
        assertEquals(1, QueryServiceHelper.query("eb_examine_result_report", "id",
                new QFilter("reportprocess", "=", 703L).toArray()).size());
        out = run("process=703", "current_report_id=r3");
        assertNull(out.get("checkRange"));
        assertEquals("报表为空。", notes(out).get(0).get("text"));
        assertEquals(0, QueryServiceHelper.query("eb_examine_result_report", "id",
                new QFilter("reportprocess", "=", 703L).toArray()).size());
    }

    @Test
    void dynamicTemplateEntityRange() {
        // With no filter, the dynamic template's range is the whole entity tree of six members.
        assertEquals(Set.of("E01", "E0101", "E010101", "E0102", "E010102", "E010201"),
                members(run("process=702", "current_report_id=r2"), 0, "Entity"));
        // The filter narrows the range to E0102 and its child E010201. A second ";"-separated
        // entry marked "remove" then drops E010201.
        assertEquals(Set.of("E0102", "E010201"),
                members(run("process=702", "current_report_id=r2", "filter=Entity:E0102:50"), 0, "Entity"));
        assertEquals(Set.of("E0102"), members(run("process=702", "current_report_id=r2",
                "filter=Entity:E0102:50;Entity:E010201:10:remove"), 0, "Entity"));
        // a central approval bill keeps only the organisations of its reports
        assertEquals(Set.of("E0101"), members(run("process=702", "current_report_id=r2", "appBillId=981"), 0, "Entity"));
    }

    @Test
    void noRelationTips() {
        // Process 704 has no relations, so only the plain no-relation tip is shown.
        assertEquals("未检测关联的勾稽关系。", notes(run("process=704", "current_report_id=r4")).get(0).get("text"));
        Map<String, Object> out = run("process=705", "current_report_id=r5", "key=examine_remark");
        assertEquals(NO_RELATION, notes(out).get(0).get("text"));
        assertEquals(Boolean.TRUE, returnData(out));
        // hideUnExamineTip suppresses the tip, and key=commit shows none either.
        assertTrue(notes(run("process=705", "current_report_id=r5", "hideUnExamineTip=true")).isEmpty());
        assertTrue(notes(run("process=705", "current_report_id=r5", "key=commit")).isEmpty());
    }
}
