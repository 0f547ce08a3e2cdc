/*
 * Rule functions by name; only XRange, named "XRange", is defined.
 */
package kd.epm.eb.common.enums.ruleFunctionEnums;

public enum RuleFunctionEnum {
    XRange("XRange");

    private final String name;

    RuleFunctionEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
