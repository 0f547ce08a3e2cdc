/*
 * Pairs a member expression key with the dimension members it references.
 */
package kd.epm.eb.common.dao.formula;

import java.util.ArrayList;
import java.util.List;

/**
 * 公式中的成员表达式（如 MBR:[key]）及其引用的维度成员
 */
public class FormulaMemberPojo {

    private String memberKey;
    /**
     * Starts as an empty non-null list, but setRefDimMembers replaces it with whatever is passed,
     * null included.
     */
    private List<DimMemberPojo> refDimMembers = new ArrayList<>(4);

    public String getMemberKey() {
        return memberKey;
    }

    public void setMemberKey(String memberKey) {
        this.memberKey = memberKey;
    }

    public List<DimMemberPojo> getRefDimMembers() {
        return refDimMembers;
    }

    public void setRefDimMembers(List<DimMemberPojo> refDimMembers) {
        this.refDimMembers = refDimMembers;
    }
}
