/*
 * Declares a public class with no fields or methods.
 */
package kd.epm.eb.spread.template.afix.multimanager;

public class AreaInfo {
}
