/*
 * Keeps an in-memory table of cell values keyed by row and column, filled by two update methods
 * and read back through getDataMap; every other ISpreadContainer operation has an empty body here,
 * so calling it changes nothing. updateCellValue takes loose maps with r, c and v entries, turns
 * numbers into doubles and sends everything else through the OADate text conversion, while
 * updateCellValue2 takes ECell objects, turns BigDecimal into double, formats Date as yyyy-MM-dd
 * text and keeps other values unchanged. Both write into the same map with the same key form, so a
 * later write for a cell replaces an earlier one whichever method made it. getOADate and
 * oaDateToDate are static helpers that pull the day count out of wrapped text and turn it into a
 * Date.
 */
package kd.epm.eb.spread.control;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.utils.ExcelUtils;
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

import org.apache.commons.collections4.CollectionUtils;

public class DataSpreadContainer implements ISpreadContainer{


    protected static final Log log = LogFactory.getLog(DataSpreadContainer.class);
    /**
     * Shared value store for both update methods. Keys are the row number, a '#', and the column
     * index as converted by ExcelUtils.int2pos; values are Double, String or whatever
     * updateCellValue2 passed through. The initial capacity of 1000 only sizes the HashMap and is
     * no limit, and this class never removes entries.
     */
    private final Map<String, Object> dataMap = new HashMap<>(1000);

    /**
     * Hands out the live map itself, not a copy, so callers see later updates and any change they
     * make is seen by this container.
     */
    public Map<String, Object> getDataMap() {
        return  dataMap;
    }

    /**
     * Null or empty input returns at once. Each entry needs Integer values under "r" and "c" and a
     * non-null "v"; null entries and entries lacking any of these are skipped, and a non-Integer r
     * or c fails the cast with ClassCastException.
     */
    public void updateCellValue(List<Map<String, Object>> parameters) {
        if(CollectionUtils.isEmpty(parameters)){
            return;
        }
        for (Map<String, Object> map : parameters) {
            if(map==null){
                continue;
            }
            Integer r = (Integer)map.get("r");
            Integer c = (Integer)map.get("c");
            Object value = map.get("v");
            if(r!=null && c!=null && value!=null) {
                Object v;
                // BigDecimal is tested before the general Number case; both paths store a double,
                // so 12.50 becomes 12.5 and very long decimals lose precision.
                if (value instanceof BigDecimal) {
                    BigDecimal bigDecimal = new BigDecimal(String.valueOf(value));
                    v = bigDecimal.doubleValue();
                } else if (value instanceof Number) {
                    v = ((Number) value).doubleValue();
                } else {
                    // Any non-number value, including plain text, a Boolean or a Date object, goes
                    // through getDateFromStr. Text in the form /OADate(25569.5)/ is stored as
                    // "1970-01-01" in the default zone; anything else, such as "abc" or a Date's
                    // toString text, fails the parse and is stored as its String.valueOf text.
                    v = getDateFromStr(value);
                }
                // Example: r = 3 and c = 0 give the key "3#" followed by int2pos(0); an earlier
                // value under the same key is overwritten.
                String rowColKey = r + "#" + ExcelUtils.int2pos(c);
                dataMap.put(rowColKey, v);
            }
        }
    }

    /**
     * Unlike updateCellValue, the list itself is not checked, so cells must not be null; row and
     * column come from each ECell. Cells with a null value are skipped, leaving any earlier value
     * for that key in place.
     */
    public void updateCellValue2(List<ECell> cells) {
        for (ECell c : cells) {
            Object value = c.getValue();
            if(value==null){
                continue;
            }
            Object v;
            if ( value instanceof BigDecimal) {
                BigDecimal bigDecimal = new BigDecimal(String.valueOf(value));
                v = bigDecimal.doubleValue();
            }else if(value instanceof Date){
                v = new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
            } else{
                v = value;
            }
            // Same key form as updateCellValue, so values from both methods land in one cell slot.
            String rowColKey = c.getRow() + "#" + ExcelUtils.int2pos(c.getCol());
            dataMap.put(rowColKey, v);
        }
    }


    /**
     * This and each override below through endProxy has an empty body: layout, style, lock, menu,
     * toolbar and callback requests are accepted and ignored, and nothing reaches dataMap.
     */
    @Override
    public void callbackAction(String plugin_methodname) {

    }

    @Override
    public void rebuildSpread(String json) {

    }

    @Override
    public void appendRowCols(int rows, int cols) {

    }

    @Override
    public void deleteRowCol(List<Integer> rowindexs, List<Integer> colindexs) {

    }

    @Override
    public void deleteRowCol(int index, int count, boolean isRow) {

    }

    @Override
    public void insertRowCol(List<Integer> rowindexs, List<Integer> colindexs) {

    }

    @Override
    public void insertRowCol(List<Integer> rowindexs, List<Integer> colindexs, boolean copyStyle) {

    }

    @Override
    public void setColumnsWidth(List<Integer> colindexs, int width) {

    }

    @Override
    public void setRowsHeight(List<Integer> rowindexs, int height) {

    }

    @Override
    public void lockCells(List<CellArea> paras) {

    }

    @Override
    public void lockECells(List<ECell> paras) {

    }

    @Override
    public void unlockCells(List<CellArea> paras) {

    }

    @Override
    public void lockSheets(List<String> sheetnames) {

    }

    @Override
    public void unlockSheets(List<String> sheetnames) {

    }

    @Override
    public void setSpan(List<CellArea> areas) {

    }

    @Override
    public void setCellStyle(List<AreasStyle> areasStyles) {

    }

    @Override
    public void fieldInsertRowCol(CellArea range, int index, int count, int styleIndex, boolean isrow, boolean allowSize) {

    }

    @Override
    public void fieldInsertRowCol(CellArea range, int index, int count, int styleIndex, boolean isrow) {

    }

    @Override
    public void fieldDeleteRowCol(CellArea range, int index, int count, boolean isrow) {

    }

    @Override
    public void setFListCells(List<ECell> cells, boolean fuzzyQuery, boolean combobox) {

    }

    @Override
    public void setFListCells(List<ECell> cells, boolean fuzzyQuery, boolean combobox, boolean quickAddNew) {

    }

    @Override
    public void setFListCellArea(List<CellArea> cellAreas, boolean fuzzyQuery, boolean combobox) {

    }

    @Override
    public void setComboCell(List<ComboboxCell> comboboxCells) {

    }

    @Override
    public void setBtnCell(List<ButtonCell> buttonCells) {

    }

    @Override
    public void setCustomBtnCell(List<ButtonCell> buttonCells) {

    }

    @Override
    public void setCellTag(List<RedPointCell> redPointCells) {

    }

    @Override
    public void clearRowCellTags3(int rowIndex, int count, int startCol, int endCol) {

    }

    @Override
    public void clearColCellTags3(int colIndex, int count, int startRow, int endRow) {

    }

    @Override
    public void resetCell(List<CellArea> areas) {

    }

    @Override
    public void getSpreadJson(String callBack_MethodName) {

    }

    @Override
    public void getRangeStyles(List<Object> area, String si, String callBack_MethodName) {

    }

    @Override
    public void getLockedCells(boolean compression, String si, String callBack_MethodName) {

    }

    @Override
    public void setLookupData(ECell cell, Object data) {

    }

    @Override
    public void setCustomFormulaCell(List<ECell> cells) {

    }

    @Override
    public void setAllCustomFormulaCell() {

    }

    @Override
    public void registerCustomFormula(List<CustomFormula> customFormulas) {

    }

    @Override
    public void setFormula(List<FormulaCell> formulaCells) {

    }

    @Override
    public void setSelections(CellArea cellArea, boolean triggerSel) {

    }

    @Override
    public void setSelections(CellArea cellArea) {

    }

    @Override
    public void exportExcelFile(String fileName) {

    }

    @Override
    public void lockToolbarItems(List<ToolBarItemsEnum> lockItems, List<ToolBarItemsEnum> unlockItems) {

    }

    @Override
    public void hideContextMenuItems(List<ContextMenuItemsEnum> hideItems, List<ContextMenuItemsEnum> showItems) {

    }

    @Override
    public void hideContextMenuItemsByKey(List<String> hideItems, List<String> showItems) {

    }

    @Override
    public void addContextMenuItems(String callBackMethod, String title, ContextMenuWorkArea contextMenuWorkArea) {

    }

    @Override
    public void deleteContextMenuItems(String[] name) {

    }

    @Override
    public void setDisplayLeftText(String text) {

    }

    @Override
    public void setDisplayCenterText(String text) {

    }

    @Override
    public void clearCellsStyle(List<CellArea> cellAreas) {

    }

    @Override
    public void controlToolbarItems(List<ToolBarItemsEnum> needControl, List<ToolBarItemsEnum> notneedControl) {

    }

    @Override
    public void closeToolbar() {

    }

    @Override
    public void closeToolbar(Boolean showExpandBtnVisible) {

    }

    @Override
    public void setToolbarExpandBtnVisible(Boolean visible) {

    }

    @Override
    public void frozenSheet(SheetFrozenInfo frozenInfo) {

    }

    @Override
    public void setRowsAutoFit(List<Integer> rows) {

    }

    @Override
    public void setColsAutoFit(List<Integer> cols) {

    }

    @Override
    public void setShortcutKey(Shortcut shortcut) {

    }

    @Override
    public void setWorkbookOptions(WorkbookOptions workbookOptions) {

    }

    @Override
    public void setDisplayContent(String status, String cellMsg, String convertStatus) {

    }

    @Override
    public void setDisplayContent(String attachement, String status, String cellMsg, String convertStatus, String unit) {

    }

    @Override
    public void getColumnsWidth(Integer[] cols, String callBackMethodName) {

    }

    @Override
    public void getColumnsWidth(List<Integer> cols, String callBackMethodName) {

    }

    @Override
    public void getRowsHeight(Integer[] rows, String callBackMethodName) {

    }

    @Override
    public void getRowsHeight(List<Integer> rows, String callBackMethodName) {

    }

    @Override
    public void setOutlineColumn(int col, Boolean showCheckBox, Integer maxLevel, boolean default_collapsed) {

    }

    @Override
    public void setOutlineColumn(int col, Boolean showCheckBox, Integer maxLevel, Map<Integer, Boolean> collapsedFlags) {

    }

    @Override
    public void getOutlineColumnNode(int si, String callbackMethod) {

    }

    @Override
    public void setVirtualMode(String callbackMethod, boolean isopen) {

    }

    @Override
    public void setVirtualMode(String callbackMethod, boolean isopen, Integer delay) {

    }

    @Override
    public void addSheets(int index, String name, int rc, int cc) {

    }

    @Override
    public void updateCellValueAddSheet(List<Map<String, Object>> parameters, int si) {

    }

    @Override
    public void setColumnsWidthAddSheet(Map<String, Object> parasmap) {

    }

    @Override
    public void appendRowColsAddSheet(int rows, int cols, int si) {

    }

    @Override
    public void setCol0rRowGroupbyOnesheet(int count, int index, int si, boolean isRow) {

    }

    @Override
    public void expandRowOrColOutlines(int maxlevels, boolean expand, int si, boolean isRow) {

    }

    @Override
    public void insertRowColAddSheet(List<Integer> rowindexs, List<Integer> colindexs, int si) {

    }

    @Override
    public void setCellStyleAddSheet(List<AreasStyle> areasStyles, int si) {

    }

    @Override
    public void setCellTags(List<Map<String, Object>> cellTags) {

    }

    @Override
    public void setComment(List<Map<String, Object>> data, int si) {

    }

    @Override
    public void addContextMenuItems(String callBackMethod, String title, List<Map<String, Object>> subMenus, ContextMenuWorkArea contextMenuWorkArea) {

    }

    @Override
    public void addContextMenuItems(List<MenuItem> menuItems, ContextMenuWorkArea contextMenuWorkArea) {

    }

    @Override
    public void hideShowContextMenuItems(List<MenuItem> hideItems, List<MenuItem> showItems) {

    }

    @Override
    public void insertRowsBelow(List<Integer> rowindexs, boolean copyStyle) {

    }

    @Override
    public void insertRowsBelow(int rowIndex, int count, boolean copyStyle) {

    }

    @Override
    public void insertColsAfter(int colIndex, int count, boolean copyStyle) {

    }

    @Override
    public void setRowsVisible(List<Integer> rowindexs, boolean isVisible) {

    }

    @Override
    public void setColumnsVisible(List<Integer> colindexs, boolean isVisible) {

    }

    @Override
    public void setFListCells(List<ECell> cells, boolean fuzzyQuery, boolean combobox, boolean showAddBtnWhenNoData, boolean lockClickable) {

    }

    @Override
    public void setFListCellArea(List<CellArea> cellAreas, boolean fuzzyQuery, boolean combobox, boolean showAddBtnWhenNoData, boolean lockClickable) {

    }

    @Override
    public void setGroupColNode(Collection<CellGroupNodeInfo> cellGroupNodeInfos) {

    }

    @Override
    public void setStatusBarVisible(Boolean visible) {

    }

    @Override
    public void endProxy() {

    }

    /**
     * Returns the date part as yyyy-MM-dd when value holds /OADate(n)/ text, otherwise
     * String.valueOf(value). A missing wrapper makes getOADate return null and the BigDecimal
     * constructor throw; that exception is caught here, so no conversion error leaves this method.
     * A new formatter is built on each call.
     */
    private String  getDateFromStr(Object value){
        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(oaDateToDate(String.valueOf(value)));
        }catch (Exception exception){
            return String.valueOf(value);
        }

    }

    /**
     * Treats the extracted number as days, fractions allowed, multiplies by 86400000 ms per day
     * and adds them to 1899-12-30 00:00 in the JVM default time zone. For example, 25569 days
     * gives 1970-01-01 00:00 there. longValue drops any fraction of a millisecond. Null input
     * returns null, while text without the wrapper throws from the BigDecimal constructor.
     */
    public static Date oaDateToDate(String date) {
        if (date == null) {
            return null;
        } else {
            String oaData = getOADate(date);
            BigDecimal time = new BigDecimal(oaData);
            time = time.multiply(new BigDecimal(86400000));
            // For 25569.5 days the product is 2209204800000 ms, which lands on 1970-01-01 12:00
            // local time; the LocalDateTime is tied to the default zone only after the addition.
            return Date.from(LocalDateTime.of(1899, 12, 30, 0, 0).plus(time.longValue(), ChronoUnit.MILLIS)
                    .atZone(ZoneId.systemDefault()).toInstant());
        }
    }

    /**
     * Returns the text between the first "/OADate(" and the next ")/", or null when the input is
     * null or holds no such pair. Example: "/OADate(45000.25)/" gives "45000.25", and
     * "x/OADate(1)/y/OADate(2)/" gives "1". The lookbehind and lookahead keep the wrapper out of
     * the match, and the reluctant .*? stops at the first closing ")/". The pattern is compiled on
     * every call.
     */
    public static String getOADate(String date){
        if (date == null) {
            return null;
        }else {
            String rgex = "(?<=\\/OADate\\().*?(?=\\)/)";
            Pattern pattern = Pattern.compile(rgex);
            Matcher match = pattern.matcher(date);
            String time=null;
            if (match.find()) {
                time = match.group();
            }
            return time;
        }

    }

}
