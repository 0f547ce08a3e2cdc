/*
 * Locks every data cell of a fixed sheet when the page-view Metric member is used as a chain
 * growth rate or a year-on-year rate, and then sets the context's stop flag. Only the Metric entry
 * of the page view is examined, and the loop ends after it whether or not a lock was applied.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell.fix;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.MetricUseEnum;
import kd.epm.eb.spread.command.lockcontroller.FixSpreadLockContext;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * 固定值同比和环比保护
 */
public class FixMetricCellLockController implements ISpreadLockControl {

    private static final Log log = LogFactory.getLog(FixMetricCellLockController.class);

    @Override
    public String getLockKey() {
        return "FixMetricLock";
    }

    @Override
    public void controlfix(FixSpreadLockContext fixSpreadLockContext) {
        // Colour used to shade the locked data.
        String DARKCOLOR = "#E6E8EE";
        IEbSpreadManager ebSpreadManager = fixSpreadLockContext.getEbSpreadManager();
        for (Map.Entry<String, PageViewDimMember> entry : ebSpreadManager.getPageViewDims().entrySet()) {
            if (!SysDimensionEnum.Metric.getNumber().equals(entry.getKey()))
                continue;
            String useType = entry.getValue().getUse();
            if (MetricUseEnum.ChainGrowthRate.getIndex().equals(useType)
                    || MetricUseEnum.YearOnYearRate.getIndex().equals(useType)) {
                fixSpreadLockContext.lockAllData(null, DARKCOLOR);
                fixSpreadLockContext.setStopcommand(true);
                log.info("locked by FixMetricCellLockController");
            }
            // Stops after the Metric entry, so at most one check runs even when the page view has
            // many dimensions.
            break;
        }

    }
}
