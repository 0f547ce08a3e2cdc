/*
 * Audit trail uses; only automatic offset, with code "2", is defined.
 */
package kd.epm.eb.common.enums;

public enum AuditTrailUseEnum {
    AUTO_OFFSET("2");

    private final String code;

    AuditTrailUseEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
