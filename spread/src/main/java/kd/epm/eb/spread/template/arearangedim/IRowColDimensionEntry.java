/*
 * Declares a public interface that has no methods of its own.
 */
package kd.epm.eb.spread.template.arearangedim;

public interface IRowColDimensionEntry {
}
