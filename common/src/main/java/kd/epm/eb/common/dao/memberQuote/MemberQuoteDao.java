/*
 * Records that one resource of a given type and id references members of one dimension, within a
 * model and business range. memberType is null for plain dimension members; the list constructor
 * always leaves it null. memberIds is a LinkedHashSet, so insertion order is kept and duplicates
 * collapse: a list [5, 7, 5] becomes {5, 7}. memberViewMap starts empty and is filled by callers
 * through its getter.
 */
package kd.epm.eb.common.dao.memberQuote;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;

/**
 * 成员引用：某个资源（如业务规则）引用了维度下的哪些成员（或属性、属性值）
 */
public class MemberQuoteDao {

    private Long modelId;
    private Long bizRangeId;
    private Long dimensionId;
    private Set<Long> memberIds = new LinkedHashSet<>(16);
    /** null: 维度成员 */
    private MemberTypeEnum memberType;
    private MemberQuoteResourceEnum resourceType;
    private Long resourceId;
    /** 成员id - 视图id */
    private Map<Long, Long> memberViewMap = new LinkedHashMap<>(16);

    public MemberQuoteDao(Long modelId, Long bizRangeId, Long dimensionId, Long memberId,
                          MemberQuoteResourceEnum resourceType, Long resourceId) {
        // Delegates with memberType null, which marks the reference as a plain dimension member.
        this(modelId, bizRangeId, dimensionId, memberId, null, resourceType, resourceId);
    }

    public MemberQuoteDao(Long modelId, Long bizRangeId, Long dimensionId, Long memberId, MemberTypeEnum memberType,
                          MemberQuoteResourceEnum resourceType, Long resourceId) {
        this.modelId = modelId;
        this.bizRangeId = bizRangeId;
        this.dimensionId = dimensionId;
        // A null memberId is stored as a null element, because LinkedHashSet accepts null.
        this.memberIds.add(memberId);
        this.memberType = memberType;
        this.resourceType = resourceType;
        this.resourceId = resourceId;
    }

    public MemberQuoteDao(Long modelId, Long bizRangeId, Long dimensionId, List<Long> memberIds,
                          MemberQuoteResourceEnum resourceType, Long resourceId) {
        this.modelId = modelId;
        this.bizRangeId = bizRangeId;
        this.dimensionId = dimensionId;
        // addAll throws NullPointerException when the list itself is null.
        this.memberIds.addAll(memberIds);
        this.resourceType = resourceType;
        this.resourceId = resourceId;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getBizRangeId() {
        return bizRangeId;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public Set<Long> getMemberIds() {
        return memberIds;
    }

    public MemberTypeEnum getMemberType() {
        return memberType;
    }

    public MemberQuoteResourceEnum getResourceType() {
        return resourceType;
    }

    public Long getResourceId() {
        return resourceId;
    }

    /**
     * Returns the live map, so entries that callers put into it belong to this object.
     */
    public Map<Long, Long> getMemberViewMap() {
        return memberViewMap;
    }
}
