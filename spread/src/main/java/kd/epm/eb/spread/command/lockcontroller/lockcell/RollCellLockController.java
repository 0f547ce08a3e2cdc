/*
 * Looks up only the budget period member of each cell and locks the cell through
 * SheetLockHelper.lockCells when that member is not a leaf; other dimensions play no part. The
 * model cache is resolved once per pass, and the view is read from the manager for each cell.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * Locks the cells of rolled-up periods: a budget period (page, row or column) with periods below it.
 */
public class RollCellLockController implements ISpreadLockControl {

    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(RollCellLockController.class);

    @Override
    public String getLockKey() {
        return "RollLock";
    }

    @Override
    public void control(SpreadLockContext spreadLockContext) {
        IEbSpreadManager manager = spreadLockContext.getEbSpreadManager();
        IModelCacheHelper modelCache = MemPermControllerHelper.modelCacheOf(manager);
        String period = SysDimensionEnum.BudgetPeriod.getNumber();
        int count = SheetLockHelper.lockCells(spreadLockContext, (members, index) -> {
            // A cell with no budget period member skips the lookup and is never locked here.
            Member member = members.get(period) == null ? null
                    : modelCache.getMember(period, manager.getDimemsionViews().get(period), members.get(period));
            // Example: a period found in its view with child periods below it is not a leaf, so
            // the cell is locked.
            return member != null && !member.isLeaf();
        }).size();
        // Logs only when at least one cell was reported.
        if (count > 0) {
            log.info("locked by RollCellLockController cells=" + count);
        }
    }
}
