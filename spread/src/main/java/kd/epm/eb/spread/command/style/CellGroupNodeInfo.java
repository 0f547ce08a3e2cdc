/*
 * Declares the public class CellGroupNodeInfo, which has no fields or methods.
 */
package kd.epm.eb.spread.command.style;

public class CellGroupNodeInfo {
}
