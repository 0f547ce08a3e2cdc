package kd.epm.eb.spread.command.lockcontroller.lockcell.fix;

import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;

/**
 * 判断是否非明细可编辑
 */
public class FixNoDetailEditLockController implements ISpreadLockControl {
}
