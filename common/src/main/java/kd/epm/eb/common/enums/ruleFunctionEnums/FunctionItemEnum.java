/*
 * Items of rule functions, each keyed by the lowercase form of its constant name, such as
 * "dimmember" or "yearoffset".
 */
package kd.epm.eb.common.enums.ruleFunctionEnums;

public enum FunctionItemEnum {
    DIMENSIONLIST("dimensionlist"),
    DIMEMBER("dimmember"),
    DIMEMBERRANGE("dimmemberrange"),
    ATTRIBUTEVAL("attributeval"),
    LEVEL("level"),
    RELATIONFUN("relationfun"),
    YEAROFFSET("yearoffset");

    private final String key;

    FunctionItemEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
