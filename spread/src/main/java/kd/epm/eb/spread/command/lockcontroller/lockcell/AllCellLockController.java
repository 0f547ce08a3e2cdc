/*
 * Lock rule that locks every data cell of the spread with the shared dark background in both the
 * plain and fixed-area passes, and sets the context's stop flag.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.spread.command.lockcontroller.FixSpreadLockContext;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;

/**
 * description: 锁定所有单元格
 */
public class AllCellLockController implements ISpreadLockControl {

    private final static Log log = LogFactory.getLog(AllCellLockController.class);

    /**
     * Background color for locked cells, shared by the other lock controllers.
     */
    public final static String DARKCOLOR = "#E6E8EE";


    @Override
    public String getLockKey() {
        return "AllCellLock";
    }

    @Override
    public void control(SpreadLockContext spreadLockContext) {
        spreadLockContext.lockAllData(null, DARKCOLOR);
        spreadLockContext.setStopcommand(true);
        log.info("locked by AllCellLockController");
    }

    @Override
    public void controlfix(FixSpreadLockContext fixSpreadLockContext) {
        // The fixed-area pass mirrors control on the fixed context.
        fixSpreadLockContext.lockAllData(null, DARKCOLOR);
        fixSpreadLockContext.setStopcommand(true);
        log.info("locked by AllCellLockController");
    }
}
