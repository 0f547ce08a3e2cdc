package kd.epm.eb.common.enums.memberQuote;

public enum MemberQuoteResourceEnum {
    BizRule("BizRule");

    private final String type;

    MemberQuoteResourceEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
