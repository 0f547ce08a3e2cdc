package kd.epm.eb.common.rule.execute;

/**
 * Why a rule chain is executed: a report refresh, an analysis, or the cells a save changed (dependency).
 */
public enum RuleExecuteTypeEnum {
    /**
     * The codes are explicit strings, so reordering the constants does not change what getType
     * returns.
     */
    REFRESH("1"),
    ANALYSIS("2"),
    DEPEN("3");

    private final String type;

    RuleExecuteTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
