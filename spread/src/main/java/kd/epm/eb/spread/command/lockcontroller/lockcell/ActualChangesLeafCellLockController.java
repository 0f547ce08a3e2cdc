package kd.epm.eb.spread.command.lockcontroller.lockcell;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;

/**
 * Locks the cells whose change type (page, row or column) is an actual change, Occupation or Execute,
 * which come from business and are not entered.
 */
public class ActualChangesLeafCellLockController implements ISpreadLockControl {

    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(ActualChangesLeafCellLockController.class);

    @Override
    public String getLockKey() {
        return "ActualChangesLock";
    }

    @Override
    public void control(SpreadLockContext spreadLockContext) {
        // The predicate gets a cell's member numbers keyed by dimension number. A cell with no
        // change type member gives null, which matches neither name, so it stays editable.
        int count = SheetLockHelper.lockCells(spreadLockContext, (members, index) -> {
            String changeType = members.get(SysDimensionEnum.ChangeType.getNumber());
            return "Occupation".equals(changeType) || "Execute".equals(changeType);
        }).size();
        // Logs only when at least one cell was locked, so sheets without actual-change cells leave
        // no log line.
        if (count > 0) {
            log.info("locked by ActualChangesLeafCellLockController cells=" + count);
        }
    }
}
