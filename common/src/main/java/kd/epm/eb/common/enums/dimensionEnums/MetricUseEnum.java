/*
 * Metric uses with string indexes: chain growth rate "3" and year-on-year rate "4".
 */
package kd.epm.eb.common.enums.dimensionEnums;

public enum MetricUseEnum {
    ChainGrowthRate("3"),
    YearOnYearRate("4");

    private final String index;

    MetricUseEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
