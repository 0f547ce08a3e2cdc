/*
 * Declares the public enum ToolBarItemsEnum, which has no constants.
 */
package kd.epm.eb.spread.command.rangedefined;

public enum ToolBarItemsEnum {
}
