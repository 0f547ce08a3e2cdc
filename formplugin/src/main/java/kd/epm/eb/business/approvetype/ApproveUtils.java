package kd.epm.eb.business.approvetype;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.examine.request.CheckRange;
import kd.epm.eb.common.examine.request.ReportCheckRange;

/**
 * Approval bills and the examine check: a central approval bill (eb_approvebill.central) approves
 * the reports of several organisations at once (its reports in eb_approvebillentry).
 */
public class ApproveUtils {

    private static final ApproveUtils INSTANCE = new ApproveUtils();

    public static ApproveUtils getInstance() {
        return INSTANCE;
    }

    /**
     * With a central bill, each check range keeps only the organisations of the bill's reports, and a
     * range left without any is dropped; no bill, or a bill that is not central, changes nothing.
     */
    public void filterExamineRangeByCentralBill(ReportCheckRange reportCheckRange, Long billId, IModelCacheHelper modelCache) {
        if (billId == null) {
            return;
        }
        // Only the central flag is loaded.
        DynamicObject bill = QueryServiceHelper.queryOne("eb_approvebill", "central", new QFilter("id", "=", billId).toArray());
        if (bill == null || !bill.getBoolean("central")) {
            return;
        }
        String entityDim = SysDimensionEnum.Entity.getNumber();
        Set<String> billEntities = new HashSet<>(16);
        for (DynamicObject entry : QueryServiceHelper.query("eb_approvebillentry", "reportprocess.entity",
                new QFilter("bill", "=", billId).toArray())) {
            Member member = modelCache.getMember(entityDim, 0L, entry.getLong("reportprocess.entity"));
            // An entry whose organisation is not in the model cache adds nothing, so it can narrow
            // or empty the kept set.
            if (member != null) {
                billEntities.add(member.getNumber());
            }
        }
        // Removing through the iterator drops ranges during the walk without a
        // concurrent-modification failure.
        Iterator<CheckRange> it = reportCheckRange.getCheckRangeList().iterator();
        while (it.hasNext()) {
            CheckRange range = it.next();
            Set<String> entities = range.getMemberMap().get(entityDim);
            // A range with no Entity members is left untouched.
            if (entities == null) {
                continue;
            }
            // The work is done on a copy and the copy is put back, so the set object the range
            // held is not changed.
            Set<String> kept = new HashSet<>(entities);
            kept.retainAll(billEntities);
            // A central bill with no report entries empties billEntities, and every range with
            // Entity members is then dropped.
            if (kept.isEmpty()) {
                it.remove();
            } else {
                range.getMemberMap().put(entityDim, kept);
            }
        }
    }
}
