package kd.epm.eb.olap.service.enums;

/**
 * How a rule can be calculated: by the OLAP server itself, or by the algorithm (rule) engine.
 */
public enum CheckResult {
    OlapCalc,
    AlgoCalc
}
