/*
 * Pairs one CellStyleInfo with the CellArea blocks it covers, as SheetMetricDimStyleController
 * builds for the value area. The no-argument constructor starts with an empty mutable list, while
 * the other constructor and setRange keep the list passed in without copying it.
 */
package kd.epm.eb.spread.command.style;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.spread.command.rangedefined.CellArea;

/**
 * One style applied to a list of cell areas.
 */
public class AreasStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<CellArea> range = new ArrayList<>(16);
    private CellStyleInfo style;

    public AreasStyle() {
    }

    public AreasStyle(List<CellArea> range, CellStyleInfo style) {
        this.range = range;
        this.style = style;
    }

    public List<CellArea> getRange() {
        return range;
    }

    public void setRange(List<CellArea> range) {
        this.range = range;
    }

    public CellStyleInfo getStyle() {
        return style;
    }

    public void setStyle(CellStyleInfo style) {
        this.style = style;
    }
}
