package kd.epm.eb.formplugin.analysiscanvas.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.Example;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StandInFormView;
import kd.epm.eb.business.analysiscanvas.model.CustomItem;
import kd.epm.eb.business.analysiscanvas.model.ReportModel;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.rangedefined.SheetFrozenInfo;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.control.StandInSpreadContainer;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateModel;
import kd.epm.eb.spread.template.spreadmanager.serializer.EbSpreadManagerSerializerUtil;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

class DynamicReportHelperTest {

    private StandInFormView view;
    private StandInSpreadContainer spread;

    @BeforeEach
    void setUp() {
        // Reseeds before every test so each one starts from the same data.
        Example.setUp("stubs/seed/dynreport.sql", 1L);
    }

    private DynamicReportHelper show(long templateId, boolean design, Long report, Map<String, String> filter) {
        ITemplateModel template = TemplateModel.load(templateId);
        view = new StandInFormView(new FormShowParameter(), null);
        // The design flag reaches the helper through the page cache under designMode.
        view.getPageCache().put("designMode", String.valueOf(design));
        // The key matches the item's spread key report1, which getSpreadContainer looks up on the
        // view.
        spread = new StandInSpreadContainer("report1");
        view.addControl(spread);
        ReportModel reportModel = new ReportModel();
        reportModel.setReportProcessId(report);
        // The item id item1 becomes the page cache key suffix checked at the end of the first
        // test.
        DynamicReportHelper helper = new DynamicReportHelper(new CustomItem("item1", "report1"), reportModel,
                template, ModelCacheContext.getOrCreate(1L), view);
        helper.showReport(filter);
        return helper;
    }

    private List<Object> args(String call) {
        // Each recorded call is a map with a call name and args, and the result keeps the order of
        // the calls.
        return spread.getTold().stream().filter(c -> call.equals(c.get("call")))
                .map(c -> c.get("args")).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private List<AreasStyle> styles(int i) {
        // The first argument of a setCellStyle call is its list of style areas.
        return (List<AreasStyle>) ((List<Object>) args("setCellStyle").get(i)).get(0);
    }

    private static StyleCell cell(ISheet sheet, int row, int col) {
        return (StyleCell) sheet.getECell(row, col);
    }

    @Test
    void showsDynamicTemplateAsTheCanvas() {
        Map<String, String> filter = new HashMap<>();
        filter.put("DataType", "Budget");
        filter.put("Version", "V01");
        // Template 1101 under report process 1111, with DataType and Version fixed by the canvas
        // filter.
        DynamicReportHelper helper = show(1101, false, 1111L, filter);
        ISheet sheet = helper.getSpreadManager().getEbook().getSheet(0);
        // titles over the row headers, the column members across, headers coloured and locked
        assertEquals("Entity", cell(sheet, 0, 0).getValue());
        assertEquals("Region", cell(sheet, 0, 1).getValue());
        assertEquals("Region", cell(sheet, 0, 1).getUserObject("typename"));
        assertEquals(1, cell(sheet, 0, 0).getSpanInfo().getRowSpan());
        assertEquals("FY2024 M02", cell(sheet, 0, 4).getValue());
        assertEquals("FY2024.M02", cell(sheet, 0, 4).getUserObject("number"));
        assertEquals("North plant", cell(sheet, 5, 0).getValue());
        assertEquals("North region", cell(sheet, 5, 1).getValue());
        assertTrue(cell(sheet, 5, 2).isLocked());
        assertEquals("#F3F3F5", cell(sheet, 0, 4).getBackColor());
        assertEquals(2, cell(sheet, 5, 0).getTextIndent());
        // North plant Money is writable except the data-locked month; Grade rows have no write permission
        assertFalse(cell(sheet, 5, 3).isLocked());
        assertTrue(cell(sheet, 5, 4).isLocked());
        assertTrue(cell(sheet, 6, 3).isLocked());

        JSONObject sent = ((JSONObject) ((List<?>) args("rebuildSpread").get(0)).get(0)).getJSONArray("sheets").getJSONObject(0);
        // 13 rows by 6 columns: one header row over 12 data rows, and three row-header columns
        // before three value columns, the ranges the loop below walks.
        assertEquals(13, sent.getIntValue("rc"));
        assertEquals(6, sent.getIntValue("cc"));
        SheetFrozenInfo frozen = (SheetFrozenInfo) ((List<?>) args("frozenSheet").get(0)).get(0);
        // Frozen at row 1, column 3, which pins the header row and the three row-header columns.
        assertEquals(Arrays.asList(1, 3), Arrays.asList(frozen.getRow(), frozen.getCol()));
        assertEquals(0, ((List<?>) args("setOutlineColumn").get(0)).get(0));
        assertTrue(args("setColumnsWidth").contains(Arrays.asList(Collections.singletonList(2), 0)));
        assertEquals(Arrays.asList(Collections.singletonList(2), true), args("setColumnsVisible").get(0));

        // The first setCellStyle call draws thin dark borders without locking; the second carries
        // the lock.
        AreasStyle area = styles(0).get(0);
        assertEquals(Collections.singletonList("thin"), area.getStyle().getBls());
        assertEquals(Collections.singletonList("#4c4c4c"), area.getStyle().getBlc());
        assertFalse(area.getStyle().getL());
        AreasStyle locked = styles(1).get(0);
        assertTrue(locked.getStyle().getL());
        List<String> lockedCells = locked.getRange().stream().map(a -> a.getR() + "," + a.getC()).collect(Collectors.toList());
        assertTrue(lockedCells.contains("5,4") && lockedCells.contains("6,3") && !lockedCells.contains("5,3"));
        // the relation's rule runs after the non-leaf rules and keeps their cells: the lock style holds each locked value cell
        for (int row = 1; row < 13; row++) {
            // Walks all 12 × 3 value cells, so the lock style must cover exactly the cells the
            // sheet locks.
            for (int col = 3; col < 6; col++) {
                assertEquals(cell(sheet, row, col).isLocked(), lockedCells.contains(row + "," + col), row + "," + col);
            }
        }

        // The manager is cached as JSON under spreadManagerCacheKey plus the item id.
        assertEquals(EbSpreadManagerSerializerUtil.toJson(helper.getSpreadManager()),
                view.getPageCache().get("spreadManagerCacheKeyitem1"));
    }

    @Test
    void designModeAndClosedProcessLockAll() {
        // Design mode with no report process locks and colours the value cells, and only one
        // setCellStyle call is made.
        ISheet design = show(1101, true, null, null).getSpreadManager().getEbook().getSheet(0);
        assertTrue(cell(design, 5, 3).isLocked());
        assertEquals("#FFF8E1", cell(design, 5, 3).getBackColor());
        assertEquals(1, args("setCellStyle").size());

        // Report 1112 locks every value cell: the second style call covers 36 cells, that is 12
        // rows × 3 value columns.
        ISheet readOnly = show(1101, false, 1112L, null).getSpreadManager().getEbook().getSheet(0);
        assertEquals("#E6E8EE", cell(readOnly, 5, 3).getBackColor());
        List<CellArea> range = styles(1).get(0).getRange();
        assertEquals(36, range.size());
    }

    @Test
    void metricRowHiddenAndSheetWithoutColumnHeaders() {
        Map<String, String> filter = new HashMap<>();
        filter.put("Entity", "E010101");
        // Template 1102 places its metric on row 0 and has no metric column.
        DynamicReportHelper helper = show(1102, false, null, filter);
        assertEquals(0, helper.getSpreadManager().getMetricRowIndex());
        assertNull(helper.getSpreadManager().getMetricColIndex());
        // Row 0 is hidden through setRowsVisible and given height 0.
        assertEquals(Arrays.asList(Collections.singletonList(0), false), args("setRowsVisible").get(0));
        assertTrue(args("setRowsHeight").contains(Arrays.asList(Collections.singletonList(0), 0)));

        // Template 1103 sends no rebuildSpread call, yet the sheet is still frozen once.
        show(1103, false, null, null);
        assertTrue(args("rebuildSpread").isEmpty());
        assertEquals(1, args("frozenSheet").size());

        // A filter member the Entity dimension does not hold makes showing the report throw
        // KDBizException.
        filter.put("Entity", "E99");
        assertThrows(KDBizException.class, () -> show(1102, false, null, filter));
    }
}
