/*
 * Decides per cell, inside the predicate given to SheetLockHelper.lockCells, whether its
 * control-dimension members form a data-locked key in the manager's data-lock cache. The number of
 * cells reported is logged.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.bgmddatalock.BgmdDataLockUtils;
import kd.epm.eb.common.bgmddatalock.IBgmdDataLockCache;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * Locks the cells whose control-dimension members (from page, row and column) are data-locked; a cell
 * missing a control dimension is not judged.
 */
public class DataLockCellLockController implements ISpreadLockControl {

    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(DataLockCellLockController.class);

    @Override
    public String getLockKey() {
        return "DataLock";
    }

    @Override
    public void control(SpreadLockContext spreadLockContext) {
        IEbSpreadManager manager = spreadLockContext.getEbSpreadManager();
        IBgmdDataLockCache dataLockCache = manager.getDataLock();
        // Each value is used as an array index, so the slots must run from zero to size minus one
        // or the fill below throws.
        Map<String, Integer> controlDims = BgmdDataLockUtils.getControlDimNumberMap();
        int count = SheetLockHelper.lockCells(spreadLockContext, (members, index) -> {
            // A fresh array for each cell, filled by slot rather than by map order; e.g.
            // dimensions with slots 1 and 0 give {member of slot-0 dimension, member of slot-1
            // dimension}.
            String[] slots = new String[controlDims.size()];
            for (Map.Entry<String, Integer> entry : controlDims.entrySet()) {
                slots[entry.getValue()] = members.get(entry.getKey());
                if (slots[entry.getValue()] == null) {
                    return false;
                }
            }
            // Reached only when every slot is filled, so the cache is never asked with a null
            // member.
            return dataLockCache.isDataLock(slots);
        }).size();
        // The count is the size of what lockCells returns; nothing is logged when it is zero.
        if (count > 0) {
            log.info("locked by DataLockCellLockController cells=" + count);
        }
    }
}
