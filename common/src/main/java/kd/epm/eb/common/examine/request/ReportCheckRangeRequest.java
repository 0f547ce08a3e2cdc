/*
 * Serializable request that names a model id and the plans or tasks whose reports are to be
 * checked. Each entry in reportList carries its own report process ids.
 */
package kd.epm.eb.common.examine.request;

import java.io.Serializable;
import java.util.List;

/**
 * The reports of a model to check, by plan or task.
 */
public class ReportCheckRangeRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Model id; null until setModel is called.
     */
    private Long model;
    private List<SchemeOrTaskReqeust> reportList;

    public Long getModel() {
        return model;
    }

    public void setModel(Long model) {
        this.model = model;
    }

    public List<SchemeOrTaskReqeust> getReportList() {
        return reportList;
    }

    public void setReportList(List<SchemeOrTaskReqeust> reportList) {
        this.reportList = reportList;
    }
}
