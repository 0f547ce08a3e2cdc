package kd.epm.eb.common.approveBill.Entity;

import java.io.Serializable;

/**
 * The approval bill a report is opened from, and the report the current check is made for.
 */
public class ApproveBillInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * getIsLock treats a billId that IDUtils.isNull accepts as no bill, and checks by report
     * instead.
     */
    private Long billId;
    private Long sourceRptId;

    /**
     * sourceRptId starts null and is set separately.
     */
    public ApproveBillInfo(Long billId) {
        this.billId = billId;
    }

    public Long getBillId() {
        return billId;
    }

    public Long getSourceRptId() {
        return sourceRptId;
    }

    public void setSourceRptId(Long sourceRptId) {
        this.sourceRptId = sourceRptId;
    }
}
