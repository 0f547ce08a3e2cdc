package kd.epm.eb.ebSpread.model;

import java.io.Serializable;

import kd.epm.eb.ebSpread.common.variant.Variant;

/**
 * The data of a cell: its value with type code.
 */
public class CellData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set.
     */
    private Variant data;

    public Variant getData() {
        return data;
    }

    public void setData(Variant data) {
        this.data = data;
    }
}
