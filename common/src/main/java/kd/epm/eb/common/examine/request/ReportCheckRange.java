/*
 * Mutable serializable bean that identifies one report by dataset, template, report process,
 * business model and current period. It also carries the CheckRange list to examine for that
 * report, a cartesian flag and dimension-relation data. Every field starts at Java's default until
 * its setter is called: object fields are null and cartesian is false. Code that iterates
 * checkRangeList must therefore handle a list that was never set.
 */
package kd.epm.eb.common.examine.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The check ranges of one report (report process on a template of a dataset).
 */
public class ReportCheckRange implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The five ids are boxed Longs, so an id that was never set reads as null, not zero.
     */
    private Long datasetId;
    private Long templateId;
    private Long reportProcessId;
    private Long bizModelId;
    private Long currPeriodId;
    /**
     * Primitive flag, so it reads false when setCartesian is never called.
     */
    private boolean cartesian;
    private List<CheckRange> checkRangeList;
    private List<Long> dimRelList;
    private Map<String, Set<String>> dimRelMap;

    public Long getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(Long datasetId) {
        this.datasetId = datasetId;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long getReportProcessId() {
        return reportProcessId;
    }

    public void setReportProcessId(Long reportProcessId) {
        this.reportProcessId = reportProcessId;
    }

    public Long getBizModelId() {
        return bizModelId;
    }

    public void setBizModelId(Long bizModelId) {
        this.bizModelId = bizModelId;
    }

    public Long getCurrPeriodId() {
        return currPeriodId;
    }

    public void setCurrPeriodId(Long currPeriodId) {
        this.currPeriodId = currPeriodId;
    }

    public boolean isCartesian() {
        return cartesian;
    }

    public void setCartesian(boolean cartesian) {
        this.cartesian = cartesian;
    }

    /**
     * Returns the stored reference, so edits made through it change this object directly.
     */
    public List<CheckRange> getCheckRangeList() {
        return checkRangeList;
    }

    public void setCheckRangeList(List<CheckRange> checkRangeList) {
        this.checkRangeList = checkRangeList;
    }

    public List<Long> getDimRelList() {
        return dimRelList;
    }

    public void setDimRelList(List<Long> dimRelList) {
        this.dimRelList = dimRelList;
    }

    public Map<String, Set<String>> getDimRelMap() {
        return dimRelMap;
    }

    public void setDimRelMap(Map<String, Set<String>> dimRelMap) {
        this.dimRelMap = dimRelMap;
    }
}
