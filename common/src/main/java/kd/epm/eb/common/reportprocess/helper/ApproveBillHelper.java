package kd.epm.eb.common.reportprocess.helper;

import kd.bos.form.IFormView;
import kd.epm.eb.common.utils.IDUtils;

/**
 * The approval bill a report page was opened from.
 */
public class ApproveBillHelper {

    /** Page-cache key of the id of the approval bill the report is open in. */
    public static final String APP_BILL_ID = "appBillId";

    /** The bill id kept in the page cache, null when the report is not open in a bill. */
    public static Long getAppBillIdFromPage(IFormView view) {
        Long billId = IDUtils.toLong(view.getPageCache().get(APP_BILL_ID));
        // Whatever IDUtils.isNull treats as no id is returned as null, so callers need only a null
        // check.
        return IDUtils.isNull(billId) ? null : billId;
    }

    private ApproveBillHelper() {
    }
}
