/*
 * Member range kinds with the indexes 10, 30, 50 and 70.
 */
package kd.epm.eb.common.enums;

public enum RangeEnum {
    ONLY(10),
    DIRECTSUB_EXCLUDE(30),
    ALL(50),
    ALL_DETAIL(70);

    private final int index;

    RangeEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
