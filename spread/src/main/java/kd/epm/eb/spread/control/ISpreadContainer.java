/*
 * Declares the operations a spreadsheet container offers its callers: writing cell values,
 * inserting, deleting and sizing rows and columns, locking cells and sheets, styling, dropdown,
 * button and formula cells, selection, toolbar, context menu and status text, outlines and
 * grouping, and sheet-indexed variants. Every method returns void, so reads such as getSpreadJson,
 * getColumnsWidth or getLockedCells give no value back directly and take a callback method name
 * instead. The three default methods have empty bodies, so an implementation that does not
 * override them ignores those calls. In DataSpreadContainer only the two cell-value update methods
 * do work.
 */
package kd.epm.eb.spread.control;

import java.util.Collection;
import java.util.List;
import java.util.Map;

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

public interface ISpreadContainer {

    void callbackAction(String plugin_methodname);

    void rebuildSpread(String json);

    void appendRowCols(int rows, int cols);

    /**
     * Two overloads: lists of row and column indexes here, or a start index, a count and an isRow
     * flag choosing rows or columns in the next one.
     */
    void deleteRowCol(List<Integer> rowindexs, List<Integer> colindexs);

    void deleteRowCol(int index, int count, boolean isRow);

    void insertRowCol(List<Integer> rowindexs, List<Integer> colindexs);

    /**
     * Same as the two-list form plus a copyStyle flag; both overloads are abstract, so an
     * implementation must supply each.
     */
    void insertRowCol(List<Integer> rowindexs, List<Integer> colindexs, boolean copyStyle);

    void setColumnsWidth(List<Integer> colindexs, int width);

    void setRowsHeight(List<Integer> rowindexs, int height);

    void lockCells(List<CellArea> paras);

    void lockECells(List<ECell> paras);

    void unlockCells(List<CellArea> paras);

    void lockSheets(List<String> sheetnames);

    void unlockSheets(List<String> sheetnames);

    /**
     * The two update methods differ in input: this one reads row, column and value from each
     * ECell, the next reads "r", "c" and "v" from each map, and DataSpreadContainer treats
     * non-numeric values differently in each.
     */
    void updateCellValue2(List<ECell> cells);

    void updateCellValue(List<Map<String, Object>> parameters);

    void setSpan(List<CellArea> areas);

    void setCellStyle(List<AreasStyle> areasStyles);

    /**
     * The six-argument form adds allowSize to the five-argument one below; both are abstract, so
     * each implementation has to provide both.
     */
    void fieldInsertRowCol(CellArea range, int index, int count, int styleIndex, boolean isrow, boolean allowSize);

    void fieldInsertRowCol(CellArea range, int index, int count, int styleIndex, boolean isrow);

    void fieldDeleteRowCol(CellArea range, int index, int count, boolean isrow);

    void setFListCells(List<ECell> cells, boolean fuzzyQuery, boolean combobox);

    /**
     * The default body does nothing; since this and setFListCellsByCol are not abstract, the
     * compiler does not demand them, and an implementation must override them to have them take
     * effect.
     */
    default void setFListCellsByRow(List<ECell> cells, boolean fuzzyQuery, boolean combobox) {

    }

    default void setFListCellsByCol(List<ECell> cells, boolean fuzzyQuery, boolean combobox) {

    }

    void setFListCells(List<ECell> cells, boolean fuzzyQuery, boolean combobox, boolean quickAddNew);

    void setFListCellArea(List<CellArea> cellAreas, boolean fuzzyQuery, boolean combobox);

    void setComboCell(List<ComboboxCell> comboboxCells);

    void setBtnCell(List<ButtonCell> buttonCells);

    void setCustomBtnCell(List<ButtonCell> buttonCells);

    void setCellTag(List<RedPointCell> redPointCells);

    void clearRowCellTags3(int rowIndex, int count, int startCol, int endCol);

    void clearColCellTags3(int colIndex, int count, int startRow, int endRow);

    void resetCell(List<CellArea> areas);

    /**
     * Returns nothing; the argument names the method meant to receive the result, as with
     * getRangeStyles and getLockedCells below, whose si is passed as a String.
     */
    void getSpreadJson(String callBack_MethodName);

    void getRangeStyles(List<Object> area, String si, String callBack_MethodName);

    void getLockedCells(boolean compression, String si, String callBack_MethodName);

    void setLookupData(ECell cell, Object data);

    void setCustomFormulaCell(List<ECell> cells);

    void setAllCustomFormulaCell();

    void registerCustomFormula(List<CustomFormula> customFormulas);

    void setFormula(List<FormulaCell> formulaCells);

    void setSelections(CellArea cellArea, boolean triggerSel);

    void setSelections(CellArea cellArea);

    void exportExcelFile(String fileName);

    void lockToolbarItems(List<ToolBarItemsEnum> lockItems, List<ToolBarItemsEnum> unlockItems);

    void hideContextMenuItems(List<ContextMenuItemsEnum> hideItems, List<ContextMenuItemsEnum> showItems);

    void hideContextMenuItemsByKey(List<String> hideItems, List<String> showItems);

    void addContextMenuItems(String callBackMethod, String title, ContextMenuWorkArea contextMenuWorkArea);

    void deleteContextMenuItems(String[] name);

    void setDisplayLeftText(String text);

    void setDisplayCenterText(String text);

    void clearCellsStyle(List<CellArea> cellAreas);

    void controlToolbarItems(List<ToolBarItemsEnum> needControl, List<ToolBarItemsEnum> notneedControl);

    void closeToolbar();

    void closeToolbar(Boolean showExpandBtnVisible);

    void setToolbarExpandBtnVisible(Boolean visible);

    void frozenSheet(SheetFrozenInfo frozenInfo);

    void setRowsAutoFit(List<Integer> rows);

    void setColsAutoFit(List<Integer> cols);

    void setShortcutKey(Shortcut shortcut);

    void setWorkbookOptions(WorkbookOptions workbookOptions);

    void setDisplayContent(String status, String cellMsg, String convertStatus);

    void setDisplayContent(String attachement, String status, String cellMsg, String convertStatus, String unit);

    /**
     * Array and List overloads exist for both column widths and row heights, each with a callback
     * method name since nothing is returned.
     */
    void getColumnsWidth(Integer[] cols, String callBackMethodName);

    void getColumnsWidth(List<Integer> cols, String callBackMethodName);

    void getRowsHeight(Integer[] rows, String callBackMethodName);

    void getRowsHeight(List<Integer> rows, String callBackMethodName);

    void setOutlineColumn(int col, Boolean showCheckBox, Integer maxLevel, boolean default_collapsed);

    void setOutlineColumn(int col, Boolean showCheckBox, Integer maxLevel, Map<Integer, Boolean> collapsedFlags);

    void getOutlineColumnNode(int si, String callbackMethod);

    /**
     * The three-argument form adds a nullable Integer delay; the two-argument form has no delay
     * parameter at all.
     */
    void setVirtualMode(String callbackMethod, boolean isopen);

    void setVirtualMode(String callbackMethod, boolean isopen, Integer delay);

    void addSheets(int index, String name, int rc, int cc);

    /**
     * From here through setCellStyleAddSheet each method takes an int si except
     * setColumnsWidthAddSheet, which takes a single map.
     */
    void updateCellValueAddSheet(List<Map<String, Object>> parameters, int si);

    void setColumnsWidthAddSheet(Map<String, Object> parasmap);

    void appendRowColsAddSheet(int rows, int cols, int si);

    /**
     * 设置行列分组
     */
    default void setRowColumnOutlines(int count, int index, int si, boolean isRow, boolean isHide) {

    }

    /**
     * Unlike setRowColumnOutlines above, this one is abstract and has no isHide flag.
     */
    void setCol0rRowGroupbyOnesheet(int count, int index, int si, boolean isRow);

    void expandRowOrColOutlines(int maxlevels, boolean expand, int si, boolean isRow);

    void insertRowColAddSheet(List<Integer> rowindexs, List<Integer> colindexs, int si);

    void setCellStyleAddSheet(List<AreasStyle> areasStyles, int si);

    /**
     * setCellTags takes loose maps, while setCellTag above takes RedPointCell objects; setComment
     * also takes maps plus an int si.
     */
    void setCellTags(List<Map<String, Object>> cellTags);

    void setComment(List<Map<String, Object>> data, int si);

    void addContextMenuItems(String callBackMethod, String title, List<Map<String, Object>> subMenus, ContextMenuWorkArea contextMenuWorkArea);

    void addContextMenuItems(List<MenuItem> menuItems, ContextMenuWorkArea contextMenuWorkArea);

    void hideShowContextMenuItems(List<MenuItem> hideItems, List<MenuItem> showItems);

    void insertRowsBelow(List<Integer> rowindexs, boolean copyStyle);

    void insertRowsBelow(int rowIndex, int count, boolean copyStyle);

    void insertColsAfter(int colIndex, int count, boolean copyStyle);

    void setRowsVisible(List<Integer> rowindexs, boolean isVisible);

    void setColumnsVisible(List<Integer> colindexs, boolean isVisible);

    /**
     * Five-flag overloads of setFListCells and setFListCellArea; together with the shorter forms
     * above they are all abstract, so implementations must provide every one.
     */
    void setFListCells(List<ECell> cells, boolean fuzzyQuery, boolean combobox, boolean showAddBtnWhenNoData, boolean lockClickable);

    void setFListCellArea(List<CellArea> cellAreas, boolean fuzzyQuery, boolean combobox, boolean showAddBtnWhenNoData, boolean lockClickable);

    /**
     * Accepts any Collection, not only a List, unlike most methods here.
     */
    void setGroupColNode(Collection<CellGroupNodeInfo> cellGroupNodeInfos);

    void setStatusBarVisible(Boolean visible);

    void endProxy();
}
