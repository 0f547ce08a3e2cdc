package kd.epm.eb.common.approveBill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.approveBill.Entity.ApproveBillInfo;
import kd.epm.eb.common.utils.IDUtils;

/**
 * Whether approval bills (eb_approvebill, their reports in eb_approvebillentry) lock a report.
 * Bill status: A saved, B in approval, C approved.
 */
public class ApproveBillQuery {

    public static final String SAVED = "A";
    public static final String APPROVING = "B";

    /**
     * Opened from a bill: locked unless the bill is saved, or in approval with adjustment allowed.
     * Opened on its own: locked while a bill of the model holding the report is in approval or approved.
     */
    public boolean getIsLock(String reportProcessId, ApproveBillInfo billInfo, Long modelId, IFormView view) {
        // A bill id takes precedence over reportProcessId: when it is set, only that bill's status
        // decides.
        if (billInfo != null && !IDUtils.isNull(billInfo.getBillId())) {
            DynamicObject bill = QueryServiceHelper.queryOne("eb_approvebill", "billstatus,allowadjust",
                    new QFilter("id", "=", billInfo.getBillId()).toArray());
            // A bill id with no row counts as unlocked.
            if (bill == null) {
                return false;
            }
            String status = bill.getString("billstatus");
            // Status B locks unless allowadjust is set; C or any status other than A always locks.
            return !SAVED.equals(status) && !(APPROVING.equals(status) && bill.getBoolean("allowadjust"));
        }
        // Null or empty means there is no report to check, so it is not locked.
        if (reportProcessId == null || reportProcessId.isEmpty()) {
            return false;
        }
        DynamicObjectCollection entries = QueryServiceHelper.query("eb_approvebillentry", "bill.billstatus",
                new QFilter("reportprocess", "=", Long.parseLong(reportProcessId)).and("bill.model", "=", modelId).toArray());
        for (DynamicObject entry : entries) {
            // One bill that is not saved is enough to lock, so the first such entry ends the loop.
            if (!SAVED.equals(entry.getString("bill.billstatus"))) {
                return true;
            }
        }
        return false;
    }
}
