/*
 * Trigger events by number; only the preparing check event is defined.
 */
package kd.epm.eb.common.enums;

public enum TriggerEventEnum {
    PREPARING_CHECK("preparing_check");

    private final String number;

    TriggerEventEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
