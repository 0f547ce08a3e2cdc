/*
 * Declares an empty public class with no fields or methods.
 */
package kd.epm.eb.ebSpread.domain.view;

public class SpreadSelector {
}
