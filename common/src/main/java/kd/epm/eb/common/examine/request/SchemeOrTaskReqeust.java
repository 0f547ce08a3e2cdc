/*
 * Serializable bean naming the report processes of one plan or task to be checked. It holds a list
 * of report process ids, a process type string and a task process id, each null until set.
 */
package kd.epm.eb.common.examine.request;

import java.io.Serializable;
import java.util.List;

/**
 * The report processes of one plan or task to check.
 */
public class SchemeOrTaskReqeust implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A list of ids, so one entry can name many report processes of the same plan or task.
     */
    private List<Long> reportProcessId;
    private String reportProcessType;
    private Long taskProcessId;

    public List<Long> getReportProcessId() {
        return reportProcessId;
    }

    public void setReportProcessId(List<Long> reportProcessId) {
        this.reportProcessId = reportProcessId;
    }

    public String getReportProcessType() {
        return reportProcessType;
    }

    public void setReportProcessType(String reportProcessType) {
        this.reportProcessType = reportProcessType;
    }

    public Long getTaskProcessId() {
        return taskProcessId;
    }

    public void setTaskProcessId(Long taskProcessId) {
        this.taskProcessId = taskProcessId;
    }
}
