package kd.epm.eb.spread.command.lockcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.Example;

/**
 * J16: the lock rules on a dynamic style-cell sheet, run as Example J16 runs them on stubs/seed/locks.sql
 * (headers in row 0 and column 0; rows A0101, A0102, A0201; columns FY2024.M01, FY2024.M02).
 */
public class SpreadLockContextTest {

    @BeforeEach
    void setUp() {
        Example.setUp("stubs/seed/locks.sql", 1L);
    }

    private static Map<String, Object> run(String... args) {
        return Example.locksJ16(Example.params(List.of(args)));
    }

    @Test
    void j16ChainLocksStyleCells() {
        Map<String, Object> out = run("run=ApproveNeedLock,AdjustDecompose,DimRelation");
        assertEquals(false, out.get("stop"));
        assertEquals(Map.of("approveAdjust", false), out.get("params"));
        assertEquals("{3=[0, 1, 2]}", out.get("lockCells").toString());
        assertEquals(List.of("1,2 #E6E8EE", "3,0 #E6E8EE", "3,1 #E6E8EE", "3,2 #E6E8EE"), out.get("lockedStyleCells"));
    }

    @Test
    void fullLocksStopTheChain() {
        String all = "{1=[1, 2], 2=[1, 2], 3=[1, 2]}";
        Map<String, Object> out = run("run=AllCell,DimRelation");
        assertEquals(List.of("AllCell"), out.get("ran"));
        assertEquals(all, out.get("lockCells").toString());
        assertEquals(6, ((List<?>) out.get("lockedStyleCells")).size());
        out = run("run=ApproveNeedLock,DimRelation", "report=901");
        assertEquals(true, out.get("stop"));
        assertEquals("true", out.get("reoportIsLock"));
        assertEquals(all, out.get("lockCells").toString());
    }

    @Test
    void adjustAndRelationBranches() {
        Map<String, Object> out = run("run=ApproveNeedLock,AdjustDecompose", "report=903", "bill=962");
        assertEquals(Map.of("approveAdjust", true), out.get("params"));
        assertEquals(List.of(), out.get("lockedStyleCells"));
        assertEquals(List.of("1,2 #E6E8EE"), run("run=AdjustDecompose").get("lockedStyleCells"));
        assertEquals(List.of(), run("run=AdjustDecompose", "pages=Entity:E010102,DataType:Budget,Version:V01").get("lockedStyleCells"));
        assertEquals("{1=[0, 1, 2], 2=[0, 1, 2]}", run("run=DimRelation", "pages=Entity:E010102").get("lockCells").toString());
        assertEquals("{}", run("run=DimRelation", "report=999").get("lockCells").toString());
    }

    @Test
    void dynamicReportControllers() {
        assertEquals(List.of("TaskFlow"), run("run=TaskFlow,PageViewDimNoLeaf", "report=904").get("ran"));
        assertEquals(true, run("run=TaskFlow,PageViewDimNoLeaf", "process=task:922").get("stop"));
        assertEquals("{2=[1, 2]}", run("run=PageViewDimNoLeaf,NoLeaf").get("lockCells").toString());
        assertEquals("{1=[1, 2], 2=[1, 2], 3=[1, 2]}", run("run=NoLeaf", "pages=Entity:E010102").get("lockCells").toString());
        assertEquals("{1=[1, 2], 2=[1]}", run("run=RealNoLeaf", "rows=A01,A0101", "cols=FY2024.Q1,FY2024.M01").get("lockCells").toString());
        assertEquals("{1=[1]}", run("run=Roll", "rows=A0101", "cols=FY2024.Q1,FY2024.M01").get("lockCells").toString());
        assertEquals("{1=[2]}", run("run=ActualChanges", "rows=A0101", "coldim=ChangeType", "cols=CurrentPeriod,Execute").get("lockCells").toString());
        assertEquals("{1=[1], 2=[1], 3=[1]}", run("run=DataLock").get("lockCells").toString());
        assertEquals("{1=[1], 2=[2]}", run("run=DataLock", "rowdim=Entity", "rows=E010101,E010201",
                "pages=DataType:Budget,Version:V01").get("lockCells").toString());
    }
}
