/*
 * Declares the public class CustomFormula, which has no fields or methods.
 */
package kd.epm.eb.spread.command.rangedefined;

public class CustomFormula {
}
