package kd.epm.eb.olap.impl.execute.impl.expr.panel;

/**
 * Member panels are created editable, and String panels are not.
 */
public enum ExprPanelType {
    // fixed text of a function
    String,
    // a member picked on a dimension
    Member
}
