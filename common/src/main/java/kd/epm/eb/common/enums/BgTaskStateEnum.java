/*
 * Task states by number; only the read-only state, "readonly", is defined.
 */
package kd.epm.eb.common.enums;

public enum BgTaskStateEnum {
    READONLY("readonly");

    private final String number;

    BgTaskStateEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
