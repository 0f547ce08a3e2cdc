package kd.epm.eb.common.rule.edit;

/**
 * The slot of the rule editor an expression is put in, and which functions that slot takes.
 */
public enum ToolEnum {
    // a single member picked on a dimension
    Member(false, false),
    // a member range, such as a rule's left side or a set argument
    Range(true, false),
    // a formula operand, such as an argument of a math function
    MathFunction(true, true);

    private final boolean rangeFunction;

    private final boolean mathFunction;

    /**
     * Member takes neither kind of function, Range takes only range functions, and MathFunction
     * takes both.
     */
    ToolEnum(boolean rangeFunction, boolean mathFunction) {
        this.rangeFunction = rangeFunction;
        this.mathFunction = mathFunction;
    }

    /**
     * A null tool takes neither range nor math functions.
     */
    public static boolean rangeFunctionBoolean(ToolEnum tool) {
        return tool != null && tool.rangeFunction;
    }

    public static boolean mathFunctionBoolean(ToolEnum tool) {
        return tool != null && tool.mathFunction;
    }
}
