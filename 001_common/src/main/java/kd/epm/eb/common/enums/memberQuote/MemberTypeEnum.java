package kd.epm.eb.common.enums.memberQuote;

public enum MemberTypeEnum {
    ATTRIBUTE("attribute"),
    ATTRIBUTEVALUE("attributevalue");

    private final String index;

    MemberTypeEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
