package kd.epm.eb.spread.command.lockcontroller.lockcell;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.permission.membPerm.DimMemberPermChecker;
import kd.epm.eb.common.permission.membPerm.MemberItem;
import kd.epm.eb.spread.command.lockcontroller.FixSpreadLockContext;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.command.lockcontroller.lockcell.fix.FixPageViewDimNoLeafController;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * Locks all data of a dynamic sheet when the plan, task, template, page members or member
 * permissions forbid writing.
 */
public class PageViewDimNoLeafController implements ISpreadLockControl {

    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(PageViewDimNoLeafController.class);

    private final IFormView view;

    public PageViewDimNoLeafController(IFormView view) {
        this.view = view;
    }

    @Override
    public String getLockKey() {
        return "PageViewLock";
    }

    /**
     * The rules of the fixed-template twin (plan, task, template, hyperlink, page members, member
     * permissions), applied to the sheet: all data locked and later controllers stopped.
     */
    @Override
    public void control(SpreadLockContext spreadLockContext) {
        // Without a context or manager, nothing is locked and later controllers still run.
        if (spreadLockContext == null || spreadLockContext.getEbSpreadManager() == null) {
            return;
        }
        // Built from the same manager and template model, so the fixed rules judge exactly this
        // sheet.
        FixSpreadLockContext fixContext = new FixSpreadLockContext(spreadLockContext.getEbSpreadManager(), spreadLockContext.getTemplateModel());
        new FixPageViewDimNoLeafController(view).controlfix(fixContext);
        // Only the stop flag of the fixed run is used. Any styles it queued in fixContext are not
        // applied; the whole sheet is locked instead.
        if (fixContext.isStopcommand()) {
            spreadLockContext.lockAllData(null, FixPageViewDimNoLeafController.DARKCOLOR);
            spreadLockContext.setStopcommand(true);
        }
    }

    /**
     * True when the page members alone fill a permission dimension group and the current user may not
     * write that combination.
     */
    public boolean isMemPermReadOnly(IEbSpreadManager ebSpreadManager) {
        DimMemberPermChecker checker = MemPermControllerHelper.getWritePermChecker(ebSpreadManager);
        // With no checker or with all permissions, page members can never make the sheet read
        // only.
        if (checker == null || checker.hasAllPerm()) {
            return false;
        }
        Map<String, MemberItem> memberGroup = new HashMap<>(16);
        // Only page members found in the model cache take part. Each is flagged as a page member.
        MemPermControllerHelper.getPageViewDimMemIds(ebSpreadManager)
                .forEach((k, v) -> memberGroup.put(k, new MemberItem(true, v.getId(), v.getNumber())));
        boolean readOnly = !checker.check(memberGroup);
        if (readOnly) {
            log.info("page members read only by member permission " + memberGroup);
        }
        return readOnly;
    }
}
