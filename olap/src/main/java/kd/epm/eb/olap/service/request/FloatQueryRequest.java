/*
 * Describes the query of one float area. The identity and scope fields are final, while the view
 * map, range type and top-item flag are set after construction. The fixed sections come through
 * FixedDim, the float dimensions through floatDims, and memberInfo gives the member numbers of
 * each dimension.
 */
package kd.epm.eb.olap.service.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The query of one float area of a report: which float-dimension member combinations hold data for the
 * area's fixed sections.
 */
public class FloatQueryRequest implements Serializable {

    /**
     * Both this class and FixedDim are Serializable, so the maps and lists put in them must be
     * serializable too for a request to be serialized.
     */
    private static final long serialVersionUID = 1L;

    private final Long modelId;
    private final Long datasetId;
    /** Number and sequence of the float area. */
    private final String number;
    private final int seq;
    private final Map<String, Set<String>> memberInfo;
    private final List<String> floatDims;
    private final FixedDim fixedDim;
    /**
     * Null until setViewMap is called.
     */
    private Map<String, Long> viewMap;
    /** 1: the area floats over the selected members and their subordinates. */
    private int rangeType;
    private boolean filterTopItems;

    /**
     * Each argument is stored as given; none is copied or checked for null.
     */
    public FloatQueryRequest(Long modelId, Long datasetId, String number, int seq, Map<String, Set<String>> memberInfo,
                             List<String> floatDims, FixedDim fixedDim) {
        this.modelId = modelId;
        this.datasetId = datasetId;
        this.number = number;
        this.seq = seq;
        this.memberInfo = memberInfo;
        this.floatDims = floatDims;
        this.fixedDim = fixedDim;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getDatasetId() {
        return datasetId;
    }

    public String getNumber() {
        return number;
    }

    public int getSeq() {
        return seq;
    }

    public Map<String, Set<String>> getMemberInfo() {
        return memberInfo;
    }

    public List<String> getFloatDims() {
        return floatDims;
    }

    public FixedDim getFixedDim() {
        return fixedDim;
    }

    public Map<String, Long> getViewMap() {
        return viewMap;
    }

    public void setViewMap(Map<String, Long> viewMap) {
        this.viewMap = viewMap;
    }

    /**
     * Defaults to 0 when never set; only the value 1 has a stated meaning.
     */
    public int getRangeType() {
        return rangeType;
    }

    public void setRangeType(int rangeType) {
        this.rangeType = rangeType;
    }

    public boolean isFilterTopItems() {
        return filterTopItems;
    }

    public void setFilterTopItems(boolean filterTopItems) {
        this.filterTopItems = filterTopItems;
    }

    /**
     * The fixed dimensions of the area and its sections: each section gives one member per fixed dimension.
     */
    public static class FixedDim implements Serializable {

        private static final long serialVersionUID = 1L;

        private final List<String> dimNumbers;
        /**
         * Runs in parallel to dimNumbers: each inner list is one section, and its i-th member
         * belongs to dimNumbers[i]. For example, dims [D1, D2] with [[a, x], [b, x]] give two
         * sections that share member x on D2.
         */
        private final List<List<String>> memberNumbers;

        public FixedDim(List<String> dimNumbers, List<List<String>> memberNumbers) {
            this.dimNumbers = dimNumbers;
            this.memberNumbers = memberNumbers;
        }

        public List<String> getDimNumbers() {
            return dimNumbers;
        }

        public List<List<String>> getMemberNumbers() {
            return memberNumbers;
        }
    }
}
