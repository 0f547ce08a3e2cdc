/*
 * Runs the fixed-template lock controllers on the locks seed and checks whether the chain stopped
 * and which area styles resulted. run goes through Example.fixLocks, which builds one area with
 * locksManager and runs the controllers named in run= in order until one sets the stop flag. runOn
 * skips the chain and calls controlfix once on a FixSpreadLockContext, so a test can hand it a
 * manager changed after Example built it, such as one with a second area or a page member with no
 * number.
 */
package kd.epm.eb.spread.command.lockcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.Example;
import kd.epm.eb.common.utils.RangeModel;
import kd.epm.eb.spread.command.lockcontroller.lockcell.AdjustDecomposeCellLockController;
import kd.epm.eb.spread.command.lockcontroller.lockcell.fix.DimRelationLockController;
import kd.epm.eb.spread.command.lockcontroller.lockcell.fix.FixNoLeafCellLockController;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;

/**
 * The lock rules of fixed templates, run as Example runs them on stubs/seed/locks.sql
 * (one area, data at (2, 2), rows A0101, A0102, A0201, columns FY2024.M01, FY2024.M02).
 */
public class FixSpreadLockContextTest {

    @BeforeEach
    void setUp() {
        // Example.setUp drops all objects, reruns the schema and seed, then sets the current user.
        // Running it before each test means every test starts as user 1, even though
        // noLeafLocksRowsWithoutWritePermission switches to user 2 partway through.
        Example.setUp("stubs/seed/locks.sql", 1L);
    }

    /** run=... args → "stop|r,c,rc,cc bkc;..." */
    private static String run(String... args) {
        Map<String, Object> out = Example.fixLocks(Example.params(List.of(args)));
        @SuppressWarnings("unchecked")
        List<AreasStyle> styles = (List<AreasStyle>) out.get("areasStyles");
        // The stop flag goes before the bar; when no style was made nothing follows the bar, as in
        // "false|".
        return out.get("stop") + "|" + styles(styles);
    }

    private static String styles(List<AreasStyle> styles) {
        // Each range prints as r,c,rc,cc, ranges are joined by spaces and followed by the style's
        // bkc, and styles are joined by ';'. For example, one style over two cells reads "2,2,1,1
        // 3,3,1,1 #FFF8E1", and a null bkc prints as "null".
        return styles.stream().map(s -> s.getRange().stream()
                .map(a -> a.getR() + "," + a.getC() + "," + a.getRc() + "," + a.getCc()).collect(Collectors.joining(" "))
                + " " + s.getStyle().getBkc()).collect(Collectors.joining(";"));
    }

    /** Area A1 shaped by args1 and area A2 by args2, A2 ten rows below A1 (its data at (12, 2)). */
    private static EbSpreadManager twoAreas(List<String> args1, List<String> args2) {
        EbSpreadManager sm = Example.locksManager(Example.params(args1));
        MultiAreaManager a2 = Example.locksManager(Example.params(args2)).getMultiAreaManager().get(0);
        a2.setAreaIndex("A2");
        // With the default three rows and two columns, locksManager gives RangeModel(0, 0, 3, 4).
        // Keeping x_end and adding 10 to the second value and to y_end gives A2 RangeModel(0, 10,
        // 3, 14); its value start is moved separately on the next line to match.
        a2.setAreaRange(new RangeModel(0, 10, a2.getAreaRange().getX_end(), a2.getAreaRange().getY_end() + 10));
        a2.setValueAreaStart(new MultiAreaManager.ValueArea(12, 2, 12, 2));
        sm.getMultiAreaManager().add(a2);
        return sm;
    }

    /** Runs one controller on the manager's areas; the styles as run gives them. */
    private static String runOn(EbSpreadManager sm, ISpreadLockControl controller) {
        // Unlike Example.fixLocks, this passes a null template and ignores the stop flag, so only
        // the styles made by the one controller are returned.
        FixSpreadLockContext context = new FixSpreadLockContext(sm, null);
        controller.controlfix(context);
        return styles(context.getAreasStyles());
    }

    @Test
    void chainStopsAtFullLock() {
        // report=901 makes FixApproveNeedLock stop, so AdjustDecompose never runs, and the view's
        // page cache then holds reoportIsLock as "true".
        Map<String, Object> out = Example.fixLocks(Example.params(List.of("run=FixApproveNeedLock,AdjustDecompose", "report=901")));
        assertEquals(List.of("FixApproveNeedLock"), out.get("ran"));
        assertEquals(true, out.get("stop"));
        assertEquals("true", out.get("reoportIsLock"));
        assertEquals("false|2,3,1,1 #E6E8EE", run("run=FixApproveNeedLock,AdjustDecompose", "report=902"));
        // A bill id becomes an ApproveBillInfo given to both controllers. With report 903 and bill
        // 962, the context's params carry approveAdjust true and no style is made.
        Map<String, Object> adjust = Example.fixLocks(Example.params(List.of("run=FixApproveNeedLock,AdjustDecompose", "report=903", "bill=962")));
        assertEquals(Map.of("approveAdjust", true), adjust.get("params"));
        assertEquals(List.of(), adjust.get("areasStyles"));
    }

    @Test
    void pageViewLocksAllAndStops() {
        String all = "true|2,2,3,2 #E6E8EE";
        assertEquals(all, run("run=FixPageViewDimNoLeaf", "template=802"));
        assertEquals(all, run("run=FixPageViewDimNoLeaf", "template=803"));
        assertEquals(all, run("run=FixPageViewDimNoLeaf", "process=report:911"));
        assertEquals(all, run("run=FixPageViewDimNoLeaf", "process=task:922"));
        assertEquals(all, run("run=FixPageViewDimNoLeaf", "pages=Entity:E010101,ChangeType:Execute"));
        assertEquals(all, run("run=FixPageViewDimNoLeaf", "pages=Entity:E010101,AuditTrail:AutoOffset"));
        assertEquals(all, run("run=FixPageViewDimNoLeaf", "pages=Entity:E010101,Account:A0102"));
        assertEquals(all, run("run=FixPageViewDimNoLeaf", "pages=Entity:E010102,Account:A0101"));
        // Task process 922 stops the chain on its own above, but not when the view is marked
        // inbill=true. Report process 912 with these three pages locks nothing either.
        assertEquals("false|", run("run=FixPageViewDimNoLeaf", "process=report:912", "pages=Entity:E010101,AuditTrail:EntityInput,Account:A0101"));
        assertEquals("false|", run("run=FixPageViewDimNoLeaf", "process=task:922", "inbill=true"));
        // locksPages gives metricuse= only to a Metric page member. Use 4 locks the whole block
        // and stops the chain; use 1 locks nothing.
        assertEquals("true|2,2,3,2 #E6E8EE", run("run=FixMetric", "pages=Metric:Money", "metricuse=4"));
        assertEquals("false|", run("run=FixMetric", "pages=Metric:Money", "metricuse=1"));
    }

    @Test
    void noLeafLocksRowsWithoutWritePermission() {
        // For user 1 only data row 3 (A0102) is styled. The area's own Entity E010102 styles every
        // row instead, with one style per row.
        assertEquals("false|3,2,1,2 #FFF8E1", run("run=FixNoLeaf"));
        String allRows = "false|2,2,1,2 #FFF8E1;3,2,1,2 #FFF8E1;4,2,1,2 #FFF8E1";
        assertEquals(allRows, run("run=FixNoLeaf", "area=Entity:E010102"));
        assertEquals("false|2,2,3,2 #FFF8E1", run("run=FixNoLeaf", "area=ChangeType:Occupation"));
        assertEquals("false|2,2,3,2 null", run("run=FixNoLeaf", "area=ChangeType:Occupation", "userstyle=true"));
        assertEquals("false|2,3,1,1 #FFF8E1", run("run=FixNoLeaf", "coldim=AuditTrail", "cols=EntityInput,AutoOffset", "rows=A0101"));
        // Reseeded as user 2, the default layout styles every row, as the area member E010102 did
        // for user 1.
        Example.setUp("stubs/seed/locks.sql", 2L);
        assertEquals(allRows, run("run=FixNoLeaf"));
    }

    @Test
    void laterAreaKeepsItsOwnDimensionsAndGroups() {
        // A1's own Entity E010102 stays in A1: A2 is checked on the page's E010101
        EbSpreadManager sm = twoAreas(List.of("area=Entity:E010102"), List.of());
        // All three of A1's rows are styled but only A2's row 13, which matches A1 alone under the
        // page's E010101. AdjustDecompose styles (12, 3) in A2 and nothing in A1.
        assertEquals("2,2,1,2 #FFF8E1;3,2,1,2 #FFF8E1;4,2,1,2 #FFF8E1;13,2,1,2 #FFF8E1", runOn(sm, new FixNoLeafCellLockController()));
        assertEquals("12,3,1,1 #E6E8EE", runOn(sm, new AdjustDecomposeCellLockController(Example.locksView(Map.of()), null)));
        // A1 has BudgetPeriod rows, A2 Account rows: A2's rows meet the Entity x Account group
        sm = twoAreas(List.of("rowdim=BudgetPeriod", "rows=FY2024.M01,FY2024.M02", "coldim=Account", "cols=A0101,A0102,A0201"),
                List.of("area=Entity:E010102"));
        assertEquals("2,3,2,1 #FFF8E1;12,2,1,2 #FFF8E1;13,2,1,2 #FFF8E1;14,2,1,2 #FFF8E1", runOn(sm, new FixNoLeafCellLockController()));
    }

    @Test
    void dataLockByPageAreaAxisAndCell() {
        assertEquals("false|2,2,3,1 #FFF8E1", run("run=FixDataLock"));
        assertEquals("false|", run("run=FixDataLock", "pages=Entity:E010102,DataType:Budget,Version:V01"));
        assertEquals("false|2,2,3,2 #E6E8EE", run("run=FixDataLock", "pages=Entity:E010101,DataType:Budget,Version:V01,BudgetPeriod:FY2024.M01"));
        assertEquals("false|2,2,3,2 #FFF8E1", run("run=FixDataLock", "pages=DataType:Budget,Version:V01", "area=Entity:E010201,BudgetPeriod:FY2024.M02"));
        // Entity rows E010101 and E010201 give two one-cell ranges, (2, 2) and (3, 3), inside a
        // single style.
        assertEquals("false|2,2,1,1 3,3,1,1 #FFF8E1", run("run=FixDataLock", "pages=DataType:Budget,Version:V01", "rowdim=Entity", "rows=E010101,E010201"));
    }

    @Test
    void dimRelationLocksInvalidCombinations() {
        assertEquals("false|4,2,1,1 4,3,1,1 #E6E8EE", run("run=DimRelation"));
        assertEquals("false|2,2,1,1 2,3,1,1 3,2,1,1 3,3,1,1 #E6E8EE", run("run=DimRelation", "pages=Entity:E010102,DataType:Budget"));
        assertEquals("false|2,2,1,1 2,3,1,1 3,2,1,1 3,3,1,1 4,2,1,1 4,3,1,1 #E6E8EE", run("run=DimRelation", "pages=Entity:E010101,Account:A0201"));
        assertEquals("false|", run("run=DimRelation", "report=999"));
        // a page member without a number takes part as no member
        EbSpreadManager sm = Example.locksManager(Example.params(List.of()));
        // Version is replaced after Example built the manager. DimRelation still locks row 4 as it
        // does with the default pages, while AdjustDecompose styles nothing.
        sm.getPageViewDims().put("Version", new PageViewDimMember(null));
        assertEquals("4,2,1,1 4,3,1,1 #E6E8EE", runOn(sm, new DimRelationLockController(Example.locksView(Map.of()))));
        assertEquals("", runOn(sm, new AdjustDecomposeCellLockController(Example.locksView(Map.of()), null)));
    }
}
