/*
 * Models one sheet cell whose row and column are fixed at creation. It has an optional CellData
 * holding a Variant value, a keyed UserObject made on the first put, a formula and two flags.
 * setValue wraps plain objects with Variant.of. getVariant and getValue return null while no
 * CellData is set, so a cleared cell and a never-set cell read the same.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

import java.io.Serializable;

import kd.epm.eb.ebSpread.common.variant.Variant;
import kd.epm.eb.ebSpread.model.CellData;
import kd.epm.eb.ebSpread.model.UserObject;

/**
 * A cell of a sheet: its place, its value with type code, its user data and formula.
 */
public class ECell implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int row;
    private final int col;
    private CellData cellData;
    private UserObject userObject;
    private String formula;
    private boolean floatCell;
    private boolean changeVal;

    public ECell(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public CellData getCellData() {
        return cellData;
    }

    public void setCellData(CellData cellData) {
        this.cellData = cellData;
    }

    public Variant getVariant() {
        return cellData == null ? null : cellData.getData();
    }

    public Object getValue() {
        Variant variant = getVariant();
        return variant == null ? null : variant.getValue();
    }

    /**
     * Sets the value with the type code of its class; null clears it.
     */
    public void setValue(Object value) {
        if (value == null) {
            cellData = null;
            return;
        }
        // A fresh CellData is made each time, so a CellData obtained earlier from getCellData
        // keeps the old value.
        CellData data = new CellData();
        // A Variant given is stored as it is rather than wrapped again.
        data.setData(value instanceof Variant ? (Variant) value : Variant.of(value));
        cellData = data;
    }

    public boolean hasUserObject() {
        return userObject != null && !userObject.isEmpty();
    }

    public UserObject getUserObject() {
        return userObject;
    }

    public Object getUserObject(String key) {
        return userObject == null ? null : userObject.get(key);
    }

    public void setUserObject(String key, Object value) {
        // The map is made on the first keyed put, so getUserObject(key) returns null before any
        // put instead of failing.
        if (userObject == null) {
            userObject = new UserObject();
        }
        userObject.put(key, value);
    }

    /**
     * Replaces the whole map; null drops all keyed data and makes hasUserObject return false.
     */
    public void setUserObject(UserObject userObject) {
        this.userObject = userObject;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public boolean isFloatCell() {
        return floatCell;
    }

    public void setFloatCell(boolean floatCell) {
        this.floatCell = floatCell;
    }

    public boolean isChangeVal() {
        return changeVal;
    }

    public void setChangeVal(boolean changeVal) {
        this.changeVal = changeVal;
    }
}
