/*
 * Holds the layout of one area of a fixed template as plain state, filled and read through its
 * getters and setters. The area's row and column dimension lists pair with per-row and per-column
 * member lists, and getRowpartitionDimMemsByRow and getColpartitionDimMemsByCol join the two
 * through CellDimMember.byDimension. The offset passed to them is used directly as a list index,
 * with no sheet position subtracted, so callers must first convert sheet rows or columns using the
 * ValueArea start. The whole object is Serializable, so every field type it holds must be
 * serializable too.
 */
package kd.epm.eb.spread.template.afix.multimanager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.utils.RangeModel;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;

/**
 * One area of a fixed template as laid out on the sheet: its range, where its values start, its
 * own page dimensions, its row and column dimensions and the members of each row and column
 * (indexed from the value start), and its headers.
 */
public class MultiAreaManager implements Serializable {

    private static final long serialVersionUID = 1L;

    private String areaIndex;
    private RangeModel areaRange;
    /**
     * Null until setValueAreaStart is called, so callers must set it before converting sheet
     * positions to row or column offsets.
     */
    private ValueArea valueAreaStart;
    private boolean userStyle;
    /**
     * Page dimension number to the member shown, for this area alone.
     */
    private Map<String, PageViewDimMember> areaPageViewDims = new HashMap<>(16);
    /**
     * Dimension numbers of the row axis in header order; the keys that byDimension hands out come
     * from this list.
     */
    private List<String> rowpartitionDims = new ArrayList<>(16);
    private List<String> colpartitionDims = new ArrayList<>(16);
    /**
     * Outer index is the row offset from the value start; each inner list holds that row's header
     * members in the order of rowpartitionDims, with property members mixed in and skipped when
     * pairing.
     */
    private List<List<CellDimMember>> rowpartitionDimMems = new ArrayList<>(16);
    /**
     * Same shape as rowpartitionDimMems, for columns and colpartitionDims.
     */
    private List<List<CellDimMember>> colpartitionDimMems = new ArrayList<>(16);
    private List<IHeaderInfo> rowHeaders = new ArrayList<>(16);
    private List<IHeaderInfo> colHeaders = new ArrayList<>(16);

    public String getAreaIndex() {
        return areaIndex;
    }

    /**
     * Each setter replaces the held object, so a caller still holding the list or map from an
     * earlier getter no longer sees this area's state.
     */
    public void setAreaIndex(String areaIndex) {
        this.areaIndex = areaIndex;
    }

    public RangeModel getAreaRange() {
        return areaRange;
    }

    public void setAreaRange(RangeModel areaRange) {
        this.areaRange = areaRange;
    }

    public ValueArea getValueAreaStart() {
        return valueAreaStart;
    }

    public void setValueAreaStart(ValueArea valueAreaStart) {
        this.valueAreaStart = valueAreaStart;
    }

    public boolean isUserStyle() {
        return userStyle;
    }

    public void setUserStyle(boolean userStyle) {
        this.userStyle = userStyle;
    }

    public Map<String, PageViewDimMember> getAreaPageViewDims() {
        return areaPageViewDims;
    }

    public void setAreaPageViewDims(Map<String, PageViewDimMember> areaPageViewDims) {
        this.areaPageViewDims = areaPageViewDims;
    }

    public List<String> getRowpartitionDims() {
        return rowpartitionDims;
    }

    public void setRowpartitionDims(List<String> rowpartitionDims) {
        this.rowpartitionDims = rowpartitionDims;
    }

    public List<String> getColpartitionDims() {
        return colpartitionDims;
    }

    public void setColpartitionDims(List<String> colpartitionDims) {
        this.colpartitionDims = colpartitionDims;
    }

    public List<List<CellDimMember>> getRowpartitionDimMems() {
        return rowpartitionDimMems;
    }

    public void setRowpartitionDimMems(List<List<CellDimMember>> rowpartitionDimMems) {
        this.rowpartitionDimMems = rowpartitionDimMems;
    }

    public List<List<CellDimMember>> getColpartitionDimMems() {
        return colpartitionDimMems;
    }

    public void setColpartitionDimMems(List<List<CellDimMember>> colpartitionDimMems) {
        this.colpartitionDimMems = colpartitionDimMems;
    }

    public List<IHeaderInfo> getRowHeaders() {
        return rowHeaders;
    }

    public void setRowHeaders(List<IHeaderInfo> rowHeaders) {
        this.rowHeaders = rowHeaders;
    }

    public List<IHeaderInfo> getColHeaders() {
        return colHeaders;
    }

    public void setColHeaders(List<IHeaderInfo> colHeaders) {
        this.colHeaders = colHeaders;
    }

    /**
     * The row's members by dimension number; the row counts from the value start.
     */
    public Map<String, CellDimMember> getRowpartitionDimMemsByRow(int row) {
        // Returns null for a negative or too large offset or a null entry; otherwise, for example,
        // dims [Entity, Account] and members [E1, P (property), A1] give {Entity=E1, Account=A1}.
        return CellDimMember.byDimension(rowpartitionDims, rowpartitionDimMems, row);
    }

    /**
     * The column's members by dimension number; the column counts from the value start.
     */
    public Map<String, CellDimMember> getColpartitionDimMemsByCol(int col) {
        return CellDimMember.byDimension(colpartitionDims, colpartitionDimMems, col);
    }

    /**
     * Where an area's values start: the first row and column of the value block, and of its data cells.
     */
    public static class ValueArea implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * All four positions are final and set only by the constructor, so a ValueArea never
         * changes once built.
         */
        private final int row_start;
        private final int col_start;
        private final int data_row_start;
        private final int data_col_start;

        public ValueArea(int row_start, int col_start, int data_row_start, int data_col_start) {
            this.row_start = row_start;
            this.col_start = col_start;
            this.data_row_start = data_row_start;
            this.data_col_start = data_col_start;
        }

        public int getRow_start() {
            return row_start;
        }

        public int getCol_start() {
            return col_start;
        }

        public int getData_row_start() {
            return data_row_start;
        }

        public int getData_col_start() {
            return data_col_start;
        }
    }
}
