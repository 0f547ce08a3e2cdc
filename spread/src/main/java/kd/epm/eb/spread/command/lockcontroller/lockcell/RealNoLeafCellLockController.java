/*
 * Checks every member of each cell against the model cache, which is taken from the manager or
 * else built for its model. The cell is locked through SheetLockHelper.lockCells as soon as one
 * member is found and is not a leaf.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * Locks the cells with a member (page, row or column) that is not a leaf in its view: such values are
 * summed from the members below.
 */
public class RealNoLeafCellLockController implements ISpreadLockControl {

    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(RealNoLeafCellLockController.class);

    @Override
    public String getLockKey() {
        return "RealNoLeafLock";
    }

    @Override
    public void control(SpreadLockContext spreadLockContext) {
        IEbSpreadManager manager = spreadLockContext.getEbSpreadManager();
        IModelCacheHelper modelCache = MemPermControllerHelper.modelCacheOf(manager);
        // anyMatch stops at the first non-leaf member; an empty member map never matches, so such
        // a cell stays unlocked.
        int count = SheetLockHelper.lockCells(spreadLockContext, (members, index) -> members.entrySet().stream().anyMatch(e -> {
            // Looked up in the view the manager sets for that dimension; a member missing from the
            // cache does not lock the cell.
            Member member = modelCache.getMember(e.getKey(), manager.getDimemsionViews().get(e.getKey()), e.getValue());
            return member != null && !member.isLeaf();
        })).size();
        if (count > 0) {
            log.info("locked by RealNoLeafCellLockController cells=" + count);
        }
    }
}
