/*
 * Identifies a check report by its report process id and approval bill id. Both are mutable Long
 * fields that start null.
 */
package kd.epm.eb.common.examine.domain.report;

/**
 * 勾稽报告唯一标识：报表流程 + 审批单
 */
public class ExamineReportUnique {

    private Long reportProcessId;

    private Long approveBillId;

    public Long getReportProcessId() {
        return reportProcessId;
    }

    public void setReportProcessId(Long reportProcessId) {
        this.reportProcessId = reportProcessId;
    }

    public Long getApproveBillId() {
        return approveBillId;
    }

    public void setApproveBillId(Long approveBillId) {
        this.approveBillId = approveBillId;
    }
}
