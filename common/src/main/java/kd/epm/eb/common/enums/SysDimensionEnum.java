/*
 * System dimensions, each numbered by its own constant name. CustomPropertyUtils compares
 * dimension numbers against these numbers.
 */
package kd.epm.eb.common.enums;

public enum SysDimensionEnum {
    Entity("Entity"),
    Account("Account"),
    BudgetPeriod("BudgetPeriod"),
    DataType("DataType"),
    Version("Version"),
    AuditTrail("AuditTrail"),
    ChangeType("ChangeType"),
    Currency("Currency"),
    Metric("Metric");

    private final String number;

    SysDimensionEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
