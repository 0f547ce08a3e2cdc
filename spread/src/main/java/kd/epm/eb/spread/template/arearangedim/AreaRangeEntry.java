package kd.epm.eb.spread.template.arearangedim;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.model.Member;

/**
 * The area of a dynamic template: its row and column dimensions in order, the members named for
 * each, the extended properties shown beside a row dimension, and whether the metric is in a row.
 */
public class AreaRangeEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Header dimensions in order: row dimensions are the header columns from left to right. The
     * list is returned live and callers fill it.
     */
    private final List<String> rowDims = new ArrayList<>(8);
    private final List<String> colDims = new ArrayList<>(8);
    /**
     * Keyed by row dimension number. Each list's order is the order of that dimension's property
     * columns.
     */
    private final Map<String, List<String>> rowProperties = new LinkedHashMap<>(8);
    /**
     * Scope members keyed by dimension number, in the order they were put.
     */
    private final Map<String, List<Member>> members = new LinkedHashMap<>(16);
    /**
     * Null until set. The layout treats anything but TRUE as not in a row.
     */
    private Boolean metricInRow;

    public List<String> getRowDims() {
        return rowDims;
    }

    public List<String> getColDims() {
        return colDims;
    }

    /** Row dimension number to the numbers of the properties shown after its column. */
    public Map<String, List<String>> getRowProperties() {
        return rowProperties;
    }

    public Map<String, List<Member>> getMembers() {
        return members;
    }

    /**
     * An empty list, never null, for a dimension with no members named. That list is immutable, so
     * callers must not add to it.
     */
    public List<Member> getMembers(String dimNumber) {
        return members.getOrDefault(dimNumber, Collections.emptyList());
    }

    public Boolean isMetricInRow() {
        return metricInRow;
    }

    public void setMetricInRow(Boolean metricInRow) {
        this.metricInRow = metricInRow;
    }
}
