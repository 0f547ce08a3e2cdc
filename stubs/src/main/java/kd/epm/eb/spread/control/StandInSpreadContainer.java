// Stand-in for the spreadsheet control of a form: an ISpreadContainer that records, in order, what it is told
// (a "base64" rebuildSpread payload is unpacked, as the control does, into the sheet JSON it carries).
package kd.epm.eb.spread.control;

import com.alibaba.fastjson.JSON;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import kd.bos.form.control.Control;
import kd.epm.eb.spread.command.rangedefined.ButtonCell;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.rangedefined.ComboboxCell;
import kd.epm.eb.spread.command.rangedefined.ContextMenuItemsEnum;
import kd.epm.eb.spread.command.rangedefined.CustomFormula;
import kd.epm.eb.spread.command.rangedefined.FormulaCell;
import kd.epm.eb.spread.command.rangedefined.RedPointCell;
import kd.epm.eb.spread.command.rangedefined.SheetFrozenInfo;
import kd.epm.eb.spread.command.rangedefined.Shortcut;
import kd.epm.eb.spread.command.rangedefined.ToolBarItemsEnum;
import kd.epm.eb.spread.command.rangedefined.WorkbookOptions;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellGroupNodeInfo;
import kd.epm.eb.spread.command.style.ContextMenuWorkArea;
import kd.epm.eb.spread.model.MenuItem;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;

/**
 * Unlike the platform's spreadsheet control, which passes each command on to the sheet shown in
 * the browser, this one draws nothing and only appends each call, with its arguments, to a list
 * that this class never clears.
 */
public class StandInSpreadContainer extends Control implements ISpreadContainer {

    private final List<Map<String, Object>> told = new ArrayList<>();

    public StandInSpreadContainer(String key) {
        super(key);
    }

    /** What the control was told: one entry per call, its method and arguments. */
    public List<Map<String, Object>> getTold() {
        return told;
    }

    private void told(String method, Object... args) {
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("call", method);
        call.put("args", java.util.Arrays.asList(args));
        told.add(call);
    }

    @Override
    public void rebuildSpread(String json) {
        if (json != null && json.startsWith("base64")) {
            byte[] zipped = Base64.getDecoder().decode(json.substring("base64".length()));
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
                json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalArgumentException("not a gzip payload", e);
            }
        }
        told("rebuildSpread", JSON.parse(json));
    }

    @Override public void callbackAction(String plugin_methodname) { told("callbackAction", plugin_methodname); }
    @Override public void appendRowCols(int rows, int cols) { told("appendRowCols", rows, cols); }
    @Override public void deleteRowCol(List<Integer> rowindexs, List<Integer> colindexs) { told("deleteRowCol", rowindexs, colindexs); }
    @Override public void deleteRowCol(int index, int count, boolean isRow) { told("deleteRowCol", index, count, isRow); }
    @Override public void insertRowCol(List<Integer> rowindexs, List<Integer> colindexs) { told("insertRowCol", rowindexs, colindexs); }
    @Override public void insertRowCol(List<Integer> rowindexs, List<Integer> colindexs, boolean copyStyle) { told("insertRowCol", rowindexs, colindexs, copyStyle); }
    @Override public void setColumnsWidth(List<Integer> colindexs, int width) { told("setColumnsWidth", colindexs, width); }
    @Override public void setRowsHeight(List<Integer> rowindexs, int height) { told("setRowsHeight", rowindexs, height); }
    @Override public void lockCells(List<CellArea> paras) { told("lockCells", paras); }
    @Override public void lockECells(List<ECell> paras) { told("lockECells", paras); }
    @Override public void unlockCells(List<CellArea> paras) { told("unlockCells", paras); }
    @Override public void lockSheets(List<String> sheetnames) { told("lockSheets", sheetnames); }
    @Override public void unlockSheets(List<String> sheetnames) { told("unlockSheets", sheetnames); }
    @Override public void updateCellValue2(List<ECell> cells) { told("updateCellValue2", cells); }
    @Override public void updateCellValue(List<Map<String, Object>> parameters) { told("updateCellValue", parameters); }
    @Override public void setSpan(List<CellArea> areas) { told("setSpan", areas); }
    @Override public void setCellStyle(List<AreasStyle> areasStyles) { told("setCellStyle", areasStyles); }
    @Override public void fieldInsertRowCol(CellArea range, int index, int count, int styleIndex, boolean isrow, boolean allowSize) { told("fieldInsertRowCol", range, index, count, styleIndex, isrow, allowSize); }
    @Override public void fieldInsertRowCol(CellArea range, int index, int count, int styleIndex, boolean isrow) { told("fieldInsertRowCol", range, index, count, styleIndex, isrow); }
    @Override public void fieldDeleteRowCol(CellArea range, int index, int count, boolean isrow) { told("fieldDeleteRowCol", range, index, count, isrow); }
    @Override public void setFListCells(List<ECell> cells, boolean fuzzyQuery, boolean combobox) { told("setFListCells", cells, fuzzyQuery, combobox); }
    @Override public void setFListCellsByRow(List<ECell> cells, boolean fuzzyQuery, boolean combobox) { told("setFListCellsByRow", cells, fuzzyQuery, combobox); }
    @Override public void setFListCellsByCol(List<ECell> cells, boolean fuzzyQuery, boolean combobox) { told("setFListCellsByCol", cells, fuzzyQuery, combobox); }
    @Override public void setFListCells(List<ECell> cells, boolean fuzzyQuery, boolean combobox, boolean quickAddNew) { told("setFListCells", cells, fuzzyQuery, combobox, quickAddNew); }
    @Override public void setFListCellArea(List<CellArea> cellAreas, boolean fuzzyQuery, boolean combobox) { told("setFListCellArea", cellAreas, fuzzyQuery, combobox); }
    @Override public void setComboCell(List<ComboboxCell> comboboxCells) { told("setComboCell", comboboxCells); }
    @Override public void setBtnCell(List<ButtonCell> buttonCells) { told("setBtnCell", buttonCells); }
    @Override public void setCustomBtnCell(List<ButtonCell> buttonCells) { told("setCustomBtnCell", buttonCells); }
    @Override public void setCellTag(List<RedPointCell> redPointCells) { told("setCellTag", redPointCells); }
    @Override public void clearRowCellTags3(int rowIndex, int count, int startCol, int endCol) { told("clearRowCellTags3", rowIndex, count, startCol, endCol); }
    @Override public void clearColCellTags3(int colIndex, int count, int startRow, int endRow) { told("clearColCellTags3", colIndex, count, startRow, endRow); }
    @Override public void resetCell(List<CellArea> areas) { told("resetCell", areas); }
    /**
     * The real control answers getSpreadJson, getRangeStyles, getLockedCells, getColumnsWidth,
     * getRowsHeight and getOutlineColumnNode by calling the named plugin method back with what the
     * sheet holds; here the request is only recorded and no callback ever runs.
     */
    @Override public void getSpreadJson(String callBack_MethodName) { told("getSpreadJson", callBack_MethodName); }
    @Override public void getRangeStyles(List<Object> area, String si, String callBack_MethodName) { told("getRangeStyles", area, si, callBack_MethodName); }
    @Override public void getLockedCells(boolean compression, String si, String callBack_MethodName) { told("getLockedCells", compression, si, callBack_MethodName); }
    @Override public void setLookupData(ECell cell, Object data) { told("setLookupData", cell, data); }
    @Override public void setCustomFormulaCell(List<ECell> cells) { told("setCustomFormulaCell", cells); }
    @Override public void setAllCustomFormulaCell() { told("setAllCustomFormulaCell"); }
    @Override public void registerCustomFormula(List<CustomFormula> customFormulas) { told("registerCustomFormula", customFormulas); }
    @Override public void setFormula(List<FormulaCell> formulaCells) { told("setFormula", formulaCells); }
    @Override public void setSelections(CellArea cellArea, boolean triggerSel) { told("setSelections", cellArea, triggerSel); }
    @Override public void setSelections(CellArea cellArea) { told("setSelections", cellArea); }
    @Override public void exportExcelFile(String fileName) { told("exportExcelFile", fileName); }
    @Override public void lockToolbarItems(List<ToolBarItemsEnum> lockItems, List<ToolBarItemsEnum> unlockItems) { told("lockToolbarItems", lockItems, unlockItems); }
    @Override public void hideContextMenuItems(List<ContextMenuItemsEnum> hideItems, List<ContextMenuItemsEnum> showItems) { told("hideContextMenuItems", hideItems, showItems); }
    @Override public void hideContextMenuItemsByKey(List<String> hideItems, List<String> showItems) { told("hideContextMenuItemsByKey", hideItems, showItems); }
    @Override public void addContextMenuItems(String callBackMethod, String title, ContextMenuWorkArea contextMenuWorkArea) { told("addContextMenuItems", callBackMethod, title, contextMenuWorkArea); }
    @Override public void deleteContextMenuItems(String[] name) { told("deleteContextMenuItems", name); }
    @Override public void setDisplayLeftText(String text) { told("setDisplayLeftText", text); }
    @Override public void setDisplayCenterText(String text) { told("setDisplayCenterText", text); }
    @Override public void clearCellsStyle(List<CellArea> cellAreas) { told("clearCellsStyle", cellAreas); }
    @Override public void controlToolbarItems(List<ToolBarItemsEnum> needControl, List<ToolBarItemsEnum> notneedControl) { told("controlToolbarItems", needControl, notneedControl); }
    @Override public void closeToolbar() { told("closeToolbar"); }
    @Override public void closeToolbar(Boolean showExpandBtnVisible) { told("closeToolbar", showExpandBtnVisible); }
    @Override public void setToolbarExpandBtnVisible(Boolean visible) { told("setToolbarExpandBtnVisible", visible); }
    @Override public void frozenSheet(SheetFrozenInfo frozenInfo) { told("frozenSheet", frozenInfo); }
    @Override public void setRowsAutoFit(List<Integer> rows) { told("setRowsAutoFit", rows); }
    @Override public void setColsAutoFit(List<Integer> cols) { told("setColsAutoFit", cols); }
    @Override public void setShortcutKey(Shortcut shortcut) { told("setShortcutKey", shortcut); }
    @Override public void setWorkbookOptions(WorkbookOptions workbookOptions) { told("setWorkbookOptions", workbookOptions); }
    @Override public void setDisplayContent(String status, String cellMsg, String convertStatus) { told("setDisplayContent", status, cellMsg, convertStatus); }
    @Override public void setDisplayContent(String attachement, String status, String cellMsg, String convertStatus, String unit) { told("setDisplayContent", attachement, status, cellMsg, convertStatus, unit); }
    @Override public void getColumnsWidth(Integer[] cols, String callBackMethodName) { told("getColumnsWidth", cols, callBackMethodName); }
    @Override public void getColumnsWidth(List<Integer> cols, String callBackMethodName) { told("getColumnsWidth", cols, callBackMethodName); }
    @Override public void getRowsHeight(Integer[] rows, String callBackMethodName) { told("getRowsHeight", rows, callBackMethodName); }
    @Override public void getRowsHeight(List<Integer> rows, String callBackMethodName) { told("getRowsHeight", rows, callBackMethodName); }
    @Override public void setOutlineColumn(int col, Boolean showCheckBox, Integer maxLevel, boolean default_collapsed) { told("setOutlineColumn", col, showCheckBox, maxLevel, default_collapsed); }
    @Override public void setOutlineColumn(int col, Boolean showCheckBox, Integer maxLevel, Map<Integer, Boolean> collapsedFlags) { told("setOutlineColumn", col, showCheckBox, maxLevel, collapsedFlags); }
    @Override public void getOutlineColumnNode(int si, String callbackMethod) { told("getOutlineColumnNode", si, callbackMethod); }
    @Override public void setVirtualMode(String callbackMethod, boolean isopen) { told("setVirtualMode", callbackMethod, isopen); }
    @Override public void setVirtualMode(String callbackMethod, boolean isopen, Integer delay) { told("setVirtualMode", callbackMethod, isopen, delay); }
    @Override public void addSheets(int index, String name, int rc, int cc) { told("addSheets", index, name, rc, cc); }
    @Override public void updateCellValueAddSheet(List<Map<String, Object>> parameters, int si) { told("updateCellValueAddSheet", parameters, si); }
    @Override public void setColumnsWidthAddSheet(Map<String, Object> parasmap) { told("setColumnsWidthAddSheet", parasmap); }
    @Override public void appendRowColsAddSheet(int rows, int cols, int si) { told("appendRowColsAddSheet", rows, cols, si); }
    @Override public void setRowColumnOutlines(int count, int index, int si, boolean isRow, boolean isHide) { told("setRowColumnOutlines", count, index, si, isRow, isHide); }
    @Override public void setCol0rRowGroupbyOnesheet(int count, int index, int si, boolean isRow) { told("setCol0rRowGroupbyOnesheet", count, index, si, isRow); }
    @Override public void expandRowOrColOutlines(int maxlevels, boolean expand, int si, boolean isRow) { told("expandRowOrColOutlines", maxlevels, expand, si, isRow); }
    @Override public void insertRowColAddSheet(List<Integer> rowindexs, List<Integer> colindexs, int si) { told("insertRowColAddSheet", rowindexs, colindexs, si); }
    @Override public void setCellStyleAddSheet(List<AreasStyle> areasStyles, int si) { told("setCellStyleAddSheet", areasStyles, si); }
    @Override public void setCellTags(List<Map<String, Object>> cellTags) { told("setCellTags", cellTags); }
    @Override public void setComment(List<Map<String, Object>> data, int si) { told("setComment", data, si); }
    @Override public void addContextMenuItems(String callBackMethod, String title, List<Map<String, Object>> subMenus, ContextMenuWorkArea contextMenuWorkArea) { told("addContextMenuItems", callBackMethod, title, subMenus, contextMenuWorkArea); }
    @Override public void addContextMenuItems(List<MenuItem> menuItems, ContextMenuWorkArea contextMenuWorkArea) { told("addContextMenuItems", menuItems, contextMenuWorkArea); }
    @Override public void hideShowContextMenuItems(List<MenuItem> hideItems, List<MenuItem> showItems) { told("hideShowContextMenuItems", hideItems, showItems); }
    @Override public void insertRowsBelow(List<Integer> rowindexs, boolean copyStyle) { told("insertRowsBelow", rowindexs, copyStyle); }
    @Override public void insertRowsBelow(int rowIndex, int count, boolean copyStyle) { told("insertRowsBelow", rowIndex, count, copyStyle); }
    @Override public void insertColsAfter(int colIndex, int count, boolean copyStyle) { told("insertColsAfter", colIndex, count, copyStyle); }
    @Override public void setRowsVisible(List<Integer> rowindexs, boolean isVisible) { told("setRowsVisible", rowindexs, isVisible); }
    @Override public void setColumnsVisible(List<Integer> colindexs, boolean isVisible) { told("setColumnsVisible", colindexs, isVisible); }
    @Override public void setFListCells(List<ECell> cells, boolean fuzzyQuery, boolean combobox, boolean showAddBtnWhenNoData, boolean lockClickable) { told("setFListCells", cells, fuzzyQuery, combobox, showAddBtnWhenNoData, lockClickable); }
    @Override public void setFListCellArea(List<CellArea> cellAreas, boolean fuzzyQuery, boolean combobox, boolean showAddBtnWhenNoData, boolean lockClickable) { told("setFListCellArea", cellAreas, fuzzyQuery, combobox, showAddBtnWhenNoData, lockClickable); }
    @Override public void setGroupColNode(Collection<CellGroupNodeInfo> cellGroupNodeInfos) { told("setGroupColNode", cellGroupNodeInfos); }
    @Override public void setStatusBarVisible(Boolean visible) { told("setStatusBarVisible", visible); }
    @Override public void endProxy() { told("endProxy"); }
}
