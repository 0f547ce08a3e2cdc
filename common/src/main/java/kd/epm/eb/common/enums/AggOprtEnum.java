/*
 * Aggregation operators, each with a sign: "+", "-", or "~" for skip.
 */
package kd.epm.eb.common.enums;

public enum AggOprtEnum {
    ADD("+"),
    SUBSTRACT("-"),
    SKIP("~");

    private final String sign;

    AggOprtEnum(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }
}
