package kd.epm.eb.olap.service.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A query of the cells of a dataset: the member numbers of each dimension (their cartesian product), the
 * dimension views they are read under, and optionally member-relation rows that narrow the product.
 */
public class QueryRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long modelId;
    private Long datasetId;
    /**
     * Dimension number to member numbers.
     */
    private Map<String, Set<String>> memberInfo;
    private Map<String, Long> viewMap;
    /** Dimensions (and their order) of the query's result columns; empty means all of the dataset. */
    private List<String> selectDims;
    private Options options;
    /** Dimensions of the row member relations, and the rows (one member per dimension). */
    private List<String> rowMemberRelDims;
    /**
     * Each array lines up by position with rowMemberRelDims. PageUtil.getOlapRelationPage builds
     * rows like these, but its first row holds the dimensions' short numbers.
     */
    private List<String[]> rowMemberRelList;

    /**
     * viewMap, options and the relation rows start as null.
     */
    public QueryRequest(Long modelId, Long datasetId, Map<String, Set<String>> memberInfo) {
        this.modelId = modelId;
        this.datasetId = datasetId;
        this.memberInfo = memberInfo;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getDatasetId() {
        return datasetId;
    }

    public Map<String, Set<String>> getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(Map<String, Set<String>> memberInfo) {
        this.memberInfo = memberInfo;
    }

    public Map<String, Long> getViewMap() {
        return viewMap;
    }

    public void setViewMap(Map<String, Long> viewMap) {
        this.viewMap = viewMap;
    }

    public List<String> getSelectDims() {
        return selectDims;
    }

    public Options getOptions() {
        return options;
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    public List<String> getRowMemberRelDims() {
        return rowMemberRelDims;
    }

    public void setRowMemberRelDims(List<String> rowMemberRelDims) {
        this.rowMemberRelDims = rowMemberRelDims;
    }

    public List<String[]> getRowMemberRelList() {
        return rowMemberRelList;
    }

    public void setRowMemberRelList(List<String[]> rowMemberRelList) {
        this.rowMemberRelList = rowMemberRelList;
    }

    @Override
    public String toString() {
        // selectDims, options and the relation rows are not printed.
        return getClass().getSimpleName() + "{modelId=" + modelId + ", datasetId=" + datasetId + ", memberInfo=" + memberInfo
                + ", viewMap=" + viewMap + "}";
    }
}
