/*
 * Member display modes, each with a fixed index from 1 to 8 in declaration order.
 */
package kd.epm.eb.common.ebcommon.common.enums;

/**
 * 成员显示方式
 */
public enum MemberDisplayTypeEnum {

    NAME(1),
    NUMBER(2),
    NAMEANDNUMBER(3),
    SIMPLENAME(4),
    SIMNAMENUMBER(5),
    LONGNUMBER(6),
    LONGNAME(7),
    LONGNAMENUMBER(8);

    private final int index;

    MemberDisplayTypeEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
