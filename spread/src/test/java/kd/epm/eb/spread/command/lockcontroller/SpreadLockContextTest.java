/*
 * Runs the dynamic-template lock controllers through Example.sheetLocks. It lays the template out
 * on a style-cell sheet, runs the controllers named in run= in order until one stops, and returns
 * two results: the context's lock cells, printed as row to locked columns, and the sheet's locked
 * StyleCells as "row,col bkc". Some cases expect header column 0 among the locks and others do
 * not, so tests compare both outputs.
 */
package kd.epm.eb.spread.command.lockcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.Example;
import kd.epm.eb.spread.command.lockcontroller.lockcell.AdjustDecomposeCellLockController;
import kd.epm.eb.spread.template.TemplateModel;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.book.EBook;

/**
 * The lock rules on a dynamic style-cell sheet, run as Example runs them on stubs/seed/locks.sql, template 811
 * laid out by the project (headers in row 0 and column 0; rows A01, A0101, A0102, A0201; columns FY2024.Q1, FY2024.M01,
 * FY2024.M02).
 */
public class SpreadLockContextTest {

    @BeforeEach
    void setUp() {
        Example.setUp("stubs/seed/locks.sql", 1L);
    }

    private static Map<String, Object> run(String... args) {
        return Example.sheetLocks(Example.params(List.of(args)));
    }

    @Test
    void chainLocksStyleCells() {
        Map<String, Object> out = run("run=ApproveNeedLock,AdjustDecompose,DimRelation", "report=905");
        assertEquals(false, out.get("stop"));
        assertEquals(Map.of("approveAdjust", false), out.get("params"));
        // the adjustment-locked cell stays recorded beside the relation's rows
        assertEquals("{2=[3], 1=[0, 1, 2, 3], 4=[0, 1, 2, 3]}", out.get("lockCells").toString());
        // Rows 1 and 4 are locked across header column 0 as well, and the sheet's locked
        // StyleCells match lockCells cell for cell.
        assertEquals(List.of("1,0 #E6E8EE", "1,1 #E6E8EE", "1,2 #E6E8EE", "1,3 #E6E8EE", "2,3 #E6E8EE",
                "4,0 #E6E8EE", "4,1 #E6E8EE", "4,2 #E6E8EE", "4,3 #E6E8EE"), out.get("lockedStyleCells"));
    }

    @Test
    void fullLocksStopTheChain() {
        // Every data cell is locked: rows 1 to 4, columns 1 to 3, twelve StyleCells in all, with
        // header column 0 left unlocked.
        String all = "{1=[1, 2, 3], 2=[1, 2, 3], 3=[1, 2, 3], 4=[1, 2, 3]}";
        Map<String, Object> out = run("run=AllCell,DimRelation");
        // AllCell stops the chain, so DimRelation is never run; report 901 does the same at
        // ApproveNeedLock.
        assertEquals(List.of("AllCell"), out.get("ran"));
        assertEquals(all, out.get("lockCells").toString());
        assertEquals(12, ((List<?>) out.get("lockedStyleCells")).size());
        out = run("run=ApproveNeedLock,DimRelation", "report=901");
        assertEquals(true, out.get("stop"));
        assertEquals("true", out.get("reoportIsLock"));
        assertEquals(all, out.get("lockCells").toString());
        // With template 812, PageViewDimNoLeaf locks only column 1 of rows 1 to 3 and stops before
        // NoLeaf runs.
        out = run("run=PageViewDimNoLeaf,NoLeaf", "template=812");
        assertEquals(List.of("PageViewDimNoLeaf"), out.get("ran"));
        assertEquals("{1=[1], 2=[1], 3=[1]}", out.get("lockCells").toString());
    }

    @Test
    void adjustAndRelationBranches() {
        Map<String, Object> out = run("run=ApproveNeedLock,AdjustDecompose", "report=903", "bill=962");
        assertEquals(Map.of("approveAdjust", true), out.get("params"));
        assertEquals(List.of(), out.get("lockedStyleCells"));
        assertEquals(List.of("2,3 #E6E8EE"), run("run=AdjustDecompose").get("lockedStyleCells"));
        assertEquals(List.of(), run("run=AdjustDecompose", "pages=Entity:E010102,DataType:Budget,Version:V01").get("lockedStyleCells"));
        assertEquals("{1=[0, 1, 2, 3], 2=[0, 1, 2, 3], 3=[0, 1, 2, 3]}", run("run=DimRelation", "report=905", "pages=Entity:E010102").get("lockCells").toString());
        assertEquals("{}", run("run=DimRelation", "report=999").get("lockCells").toString());
        // a page member without a number takes part as no member
        EbSpreadManager sm = new EbSpreadManager();
        sm.setEbook(new EBook(new String[]{"Sheet1"}));
        sm.getEbook().getSheet(0).setStyleCell(true);
        sm.buildReportManager(TemplateModel.load(811L));
        sm.getPageViewDims().put("Version", new PageViewDimMember(null));
        SpreadLockContext context = new SpreadLockContext(sm, null);
        // control is the entry point the dynamic sheet uses, where fixed areas use controlfix.
        // Nothing is locked here, whereas AdjustDecompose marked (2, 3) with the default pages.
        new AdjustDecomposeCellLockController(Example.locksView(Map.of()), null).control(context);
        assertEquals("{}", context.getLockCells().toString());
    }

    @Test
    void dynamicReportControllers() {
        // TaskFlow stops the chain both for report 904 and for task process 922.
        assertEquals(List.of("TaskFlow"), run("run=TaskFlow,PageViewDimNoLeaf", "report=904").get("ran"));
        assertEquals(true, run("run=TaskFlow,PageViewDimNoLeaf", "process=task:922").get("stop"));
        assertEquals("{1=[1, 2, 3], 3=[1, 2, 3]}", run("run=PageViewDimNoLeaf,NoLeaf").get("lockCells").toString());
        assertEquals("{1=[1, 2, 3], 2=[1, 2, 3], 3=[1, 2, 3], 4=[1, 2, 3]}", run("run=NoLeaf", "pages=Entity:E010102").get("lockCells").toString());
        // RealNoLeaf locks all of row 1 plus column 1 of rows 2 to 4; Roll locks column 1 of every
        // row.
        assertEquals("{1=[1, 2, 3], 2=[1], 3=[1], 4=[1]}", run("run=RealNoLeaf").get("lockCells").toString());
        assertEquals("{1=[1], 2=[1], 3=[1], 4=[1]}", run("run=Roll").get("lockCells").toString());
        // ActualChanges on template 813 locks column 2 of rows 1 and 2. DataLock locks column 2 of
        // each row on template 811, but on 813 with FY2024.M02 as a page member it locks columns 1
        // and 2 of row 2.
        assertEquals("{1=[2], 2=[2]}", run("run=ActualChanges", "template=813").get("lockCells").toString());
        assertEquals("{1=[2], 2=[2], 3=[2], 4=[2]}", run("run=DataLock").get("lockCells").toString());
        assertEquals("{2=[1, 2]}", run("run=DataLock", "template=813",
                "pages=BudgetPeriod:FY2024.M02,DataType:Budget,Version:V01").get("lockCells").toString());
    }
}
