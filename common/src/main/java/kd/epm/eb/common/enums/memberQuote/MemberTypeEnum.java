/*
 * Kinds of referenced item other than plain members, namely attributes and attribute values;
 * MemberQuoteDao uses null for plain members.
 */
package kd.epm.eb.common.enums.memberQuote;

public enum MemberTypeEnum {
    ATTRIBUTE,
    ATTRIBUTEVALUE
}
