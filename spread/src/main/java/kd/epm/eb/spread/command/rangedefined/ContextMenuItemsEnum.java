/*
 * Lists six constants for inserting and deleting rows and columns, cutting and pasting.
 */
package kd.epm.eb.spread.command.rangedefined;

public enum ContextMenuItemsEnum {
    INSERT_ROW,
    DELETE_ROW,
    INSERT_COL,
    DELETE_COL,
    CUT,
    PASTE
}
