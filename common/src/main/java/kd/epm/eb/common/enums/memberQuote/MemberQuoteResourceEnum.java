/*
 * Kinds of resource that reference members; only business rules are listed.
 */
package kd.epm.eb.common.enums.memberQuote;

public enum MemberQuoteResourceEnum {
    BizRule
}
