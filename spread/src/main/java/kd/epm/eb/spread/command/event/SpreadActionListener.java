package kd.epm.eb.spread.command.event;

import kd.epm.eb.ebSpread.domain.view.SpreadSelector;

/**
 * @description: 单元格值更新监听
 */
public interface SpreadActionListener {
    /**
     * 单元格内容改变
     *
     * @param e 事件参数
     */
    default void cellValueUpdate(CellValueEvent e){}

    /**
     * 单元格内容点击
     *
     * @param selector 选中区域
     */
    default void cellClick(SpreadSelector selector){}

    /**
     * 双击锁定的单元格
     */
    default void doubleClickLockedCell(int row,int col){}
    /**
     * 单元格内容改变 刷新后监听事件
     *
     */
    default void afterCellValueUpdate(){}
}
