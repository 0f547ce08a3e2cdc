/*
 * Checks the status of the report process the sheet is bound to. When that status equals the
 * READONLY state number, it locks all data in the dark colour, sets the context's stop-command
 * flag and logs the process id.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;

/**
 * Locks all data and stops when the report process is in a state that allows no entry (read only).
 */
public class TaskFlowLockCellController implements ISpreadLockControl {

    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(TaskFlowLockCellController.class);

    private final IFormView view;

    public TaskFlowLockCellController(IFormView view) {
        this.view = view;
    }

    @Override
    public String getLockKey() {
        return "TaskFlowLock";
    }

    @Override
    public void control(SpreadLockContext spreadLockContext) {
        Long reportProcessId = spreadLockContext.getEbSpreadManager().getReportProcessId();
        // A sheet with no report process is left as it is.
        if (reportProcessId == null) {
            return;
        }
        // Only the status field is read, and no matching row gives null.
        DynamicObject process = QueryServiceHelper.queryOne("eb_reportprocess", "status",
                new QFilter("id", "=", reportProcessId).toArray());
        // The status is compared as a string with the enum's number, so any other status, or a
        // missing process, locks nothing.
        if (process != null && BgTaskStateEnum.READONLY.getNumber().equals(process.getString("status"))) {
            spreadLockContext.lockAllData(null, AllCellLockController.DARKCOLOR);
            spreadLockContext.setStopcommand(true);
            log.info("locked by TaskFlowLockCellController " + reportProcessId);
        }
    }
}
