package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.approveBill.ApproveBillQuery;

/**
 * Approval adjustment: while a bill is in approval and allows adjustment, the approver may change the
 * data of its reports.
 */
public class ApproveAdjustUtils {

    /**
     * The instance holds no state, so one shared instance serves all callers.
     */
    private static final ApproveAdjustUtils INSTANCE = new ApproveAdjustUtils();

    public static ApproveAdjustUtils getInstance() {
        return INSTANCE;
    }

    /**
     * True when the bill of the model is in approval, allows adjustment and holds the report; a
     * virtual report is reached through the bill without an entry of its own.
     */
    public boolean approveAdjust(Long modelId, Long reportProcessId, IFormView view, long billId, boolean isVirtual) {
        // A bill id of 0 means no bill. It returns false without querying.
        if (billId == 0L) {
            return false;
        }
        DynamicObject bill = QueryServiceHelper.queryOne("eb_approvebill", "billstatus,allowadjust",
                new QFilter("id", "=", billId).and("model", "=", modelId).toArray());
        if (bill == null || !ApproveBillQuery.APPROVING.equals(bill.getString("billstatus")) || !bill.getBoolean("allowadjust")) {
            return false;
        }
        // A virtual report skips the entry check. Any other report needs an entry on this bill for
        // reportProcessId.
        return isVirtual || QueryServiceHelper.exists("eb_approvebillentry",
                new QFilter("bill", "=", billId).and("reportprocess", "=", reportProcessId).toArray());
    }
}
