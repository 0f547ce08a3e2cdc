/*
 * Declares the public class MenuItem, which has no fields or methods.
 */
package kd.epm.eb.spread.model;

public class MenuItem {
}
