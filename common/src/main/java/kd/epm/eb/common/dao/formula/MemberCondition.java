/*
 * Serializable condition on a member range: a member number, a range index held as a string, a
 * view id, and an exclusion flag. Only the four-argument constructor sets the fields; the
 * no-argument one leaves all of them null, and no setters exist.
 */
package kd.epm.eb.common.dao.formula;

import java.io.Serializable;

/**
 * 成员范围条件：成员编码 + 范围（RangeEnum 的 index），removeBoolean 为 true 表示排除
 */
public class MemberCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;
    private String range;
    private String viewId;
    private Boolean removeBoolean;

    public MemberCondition() {
    }

    public MemberCondition(String number, String range, String viewId, Boolean removeBoolean) {
        this.number = number;
        this.range = range;
        this.viewId = viewId;
        this.removeBoolean = removeBoolean;
    }

    public String getNumber() {
        return number;
    }

    public String getRange() {
        return range;
    }

    public String getViewId() {
        return viewId;
    }

    public Boolean getRemoveBoolean() {
        return removeBoolean;
    }
}
