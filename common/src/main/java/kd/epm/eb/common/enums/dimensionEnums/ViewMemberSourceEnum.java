/*
 * Sources of view members; only ADD, with index "1", is defined.
 */
package kd.epm.eb.common.enums.dimensionEnums;

public enum ViewMemberSourceEnum {
    ADD("1");

    private final String index;

    ViewMemberSourceEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
