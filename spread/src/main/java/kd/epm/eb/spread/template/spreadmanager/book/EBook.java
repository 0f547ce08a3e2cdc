/*
 * Keeps a book's sheets in a fixed list built from the given names and writes them as one JSON
 * string for the spread control. Each sheet starts with a real size of 0 by 0 and grows as its
 * cells are made through ISheet.getECell. toJsonWithRealRowCol reads each sheet's name, real row
 * and column counts and table of cells. cellJson turns each present cell into a compact map and
 * drops cells that carry nothing beyond their place.
 */
package kd.epm.eb.spread.template.spreadmanager.book;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

public class EBook implements IEBook {

    private static final long serialVersionUID = 1L;

    private final List<ISheet> sheets;

    public EBook(String[] sheetNames) {
        // One ESheet per name, in array order; a null array throws NullPointerException here.
        sheets = new ArrayList<>(sheetNames.length);
        for (String name : sheetNames) {
            sheets.add(new ESheet(name, 0, 0));
        }
    }

    @Override
    public ISheet getSheet(int index) {
        // The index is zero-based; an index out of range throws IndexOutOfBoundsException from the
        // list.
        return sheets.get(index);
    }

    @Override
    public int getSheetCount() {
        return sheets.size();
    }

    @Override
    public Iterator<ISheet> iterator() {
        // This is the list's own iterator, so its remove takes the sheet out of the book.
        return sheets.iterator();
    }

    @Override
    public String toJsonWithRealRowCol() {
        List<Map<String, Object>> sheetList = new ArrayList<>(sheets.size());
        for (ISheet sheet : sheets) {
            Map<String, Object> json = new LinkedHashMap<>(8);
            json.put("name", sheet.getSheetName());
            json.put("rc", sheet.getRealMaxRows());
            json.put("cc", sheet.getRealMaxCols());
            List<Map<String, Object>> cells = new ArrayList<>(16);
            // Rows can differ in length and hold null where no cell was made; cellJson skips those
            // nulls.
            for (List<ECell> row : sheet.getTable()) {
                for (ECell cell : row) {
                    Map<String, Object> cellJson = cellJson(cell);
                    if (cellJson != null) {
                        cells.add(cellJson);
                    }
                }
            }
            json.put("data", cells);
            sheetList.add(json);
        }
        Map<String, Object> book = new LinkedHashMap<>(2);
        book.put("sheets", sheetList);
        return JSON.toJSONString(book);
    }

    /** The cell's value and style, or null when it has neither. */
    private static Map<String, Object> cellJson(ECell cell) {
        if (cell == null) {
            return null;
        }
        Map<String, Object> json = new LinkedHashMap<>(8);
        json.put("r", cell.getRow());
        json.put("c", cell.getCol());
        if (cell.getValue() != null) {
            json.put("v", cell.getValue());
        }
        if (cell.getFormula() != null) {
            json.put("f", cell.getFormula());
        }
        if (cell instanceof StyleCell) {
            StyleCell styleCell = (StyleCell) cell;
            if (styleCell.isLocked()) {
                json.put("l", true);
            }
            putIf(json, "bc", styleCell.getBackColor());
            putIf(json, "ft", styleCell.getFont());
            putIf(json, "fm", styleCell.getFormatter());
            putIf(json, "ha", styleCell.getHAlign());
            if (styleCell.getTextIndent() != 0) {
                json.put("ti", styleCell.getTextIndent());
            }
            if (styleCell.getSpanInfo() != null) {
                json.put("rs", styleCell.getSpanInfo().getRowSpan());
                json.put("cs", styleCell.getSpanInfo().getColSpan());
            }
        }
        // r and c are always put, so a size of 2 means nothing else was. A plain cell at (3,1)
        // with no value or formula gives {r:3,c:1} and is left out, while a locked StyleCell there
        // reaches size 3 and is kept.
        return json.size() > 2 ? json : null;
    }

    private static void putIf(Map<String, Object> json, String key, Object value) {
        if (value != null) {
            json.put(key, value);
        }
    }
}
