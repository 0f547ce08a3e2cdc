/*
 * Declares an empty event class carrying no fields or methods.
 */
package kd.epm.eb.spread.command.event;

public class CellValueEvent {
}
