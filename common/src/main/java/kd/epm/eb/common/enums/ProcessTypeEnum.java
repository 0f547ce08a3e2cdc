/*
 * Process types, report and task, each with a lowercase number and a string index of "1" or "2".
 */
package kd.epm.eb.common.enums;

public enum ProcessTypeEnum {
    REPORT("report", "1"),
    TASK("task", "2");

    private final String number;
    private final String index;

    ProcessTypeEnum(String number, String index) {
        this.number = number;
        this.index = index;
    }

    public String getIndex() {
        return index;
    }

    public String getNumber() {
        return number;
    }

    /** The type of the number, or null when none matches. */
    public static ProcessTypeEnum getProcessTypeByNumber(String number) {
        // Linear scan with an exact, case-sensitive match. Equals is called on the constant's own
        // number, so a null argument returns null.
        for (ProcessTypeEnum type : values()) {
            if (type.number.equals(number)) {
                return type;
            }
        }
        return null;
    }
}
