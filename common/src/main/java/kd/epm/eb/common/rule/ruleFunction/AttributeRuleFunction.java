/*
 * Implements an attribute rule function. It narrows a member range to the members that carry one
 * custom property value. The range comes from a nested function (flag "childIsFun", key
 * "dimmemberrange") or from a Base64-serialized list of MemberCondition. The property value is
 * looked up from the attribute and a literal value, or it comes from a nested function flagged by
 * "childIsFunByAttributeVal". genRefMember and genRefMemberFirst record the match as filter
 * members on a FunctionRefMember. analyzeRealMember returns the intersected set.
 * genFunctionRefQuote gathers quotes for the range members, the property and the property value.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.base.LambdaUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

public class AttributeRuleFunction extends RuleFunction {
    public AttributeRuleFunction(String functionName) {
        super(functionName);
    }

    public AttributeRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(this.functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        dealAttributeVal(sb);
        sb.append(')');
        return sb.toString();
    }

    private void dealAttributeVal(StringBuilder sb) {
        String dimNumber = (String) allVals.get("dimensionlist");
        sb.append(dimNumber);
        sb.append(',');

        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmemberrange");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        } else {
            sb.append("RangeMemberSetFun");
        }
        sb.append(',');
        sb.append('`');
        sb.append(allVals.get("attribute"));
        sb.append('`');
        sb.append(',');

        // The raw value is read once and is parsed as a function only when
        // childIsFunByAttributeVal is present. Otherwise it is quoted as literal text.
        String funStr = (String) allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey());
        if (allVals.containsKey("childIsFunByAttributeVal")) {
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        } else {
            sb.append('`');
            sb.append(allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey()));
            sb.append('`');
        }
    }

    /**
     * Lets the base class build the member set, then applies the attribute filter. It uses the
     * dimension number stored on the result rather than dimensionlist.
     */
    @Override
    public FunctionRefMember genRefMemberFirst(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache,
                                               Map<String, Long> viewMap, Map<String, Set<String>> dimViewMemberMap) {
        FunctionRefMember functionRefMember = super.genRefMemberFirst(leftMemberScope, modelCache, viewMap, dimViewMemberMap);
        filterByAttribute(modelCache, functionRefMember.getDimNumber(), functionRefMember, leftMemberScope, viewMap);
        return functionRefMember;
    }

    /**
     * Does nothing when the model object is missing. When members is null or empty, it only writes
     * the same value back. Otherwise it resolves the property value. A nested value function also
     * passes its skip flag to the result through its own genRefMember.
     */
    private void filterByAttribute(IModelCacheHelper modelCache, String dimNumber, FunctionRefMember functionRefMember,
                                   Map<String, Set<String>> leftMemberScope, Map<String, Long> viewMap) {
        if (modelCache.getModelobj() == null) {
            return;
        }
        long modelId = modelCache.getModelobj().getId();
        String attribute = (String) allVals.get("attribute");
        String attributeVal = (String) allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey());

        Set<String> members = functionRefMember.getMembers();
        if (CollectionUtils.isNotEmpty(members)) {
            MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelId);
            Dimension dimension = modelCache.getDimension(dimNumber);
            final CustomPropertyValue propertyValue;
            if (allVals.containsKey("childIsFunByAttributeVal")) {
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(attributeVal);
                propertyValue = childFun.handleAttributeValueGenRefMember(leftMemberScope, modelCache, viewMap);
                FunctionRefMember getAttributeFunctionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap);
                functionRefMember.setSkip(getAttributeFunctionRefMember.isSkip());
            } else {
                propertyValue = memberPropCache.getPropertyValue(dimNumber, attribute, attributeVal);
            }
            // Example: members {A,B,C}, members carrying the value {B,C,D}, and no filter members
            // give filter members {B,C}, while members stays {A,B,C}. Existing filter members,
            // when present, are intersected instead, so repeated filters can only shrink them.
            if (propertyValue != null) {
                // The view id is taken from viewMap by dimension number, not from the view id
                // stored in allVals.
                List<Member> propMembers = memberPropCache.getMembersByPropValues(dimension.getId(),
                        viewMap.get(dimension.getNumber()), propertyValue.getId());
                Set<String> propMemNumbers = propMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
                if (CollectionUtils.isNotEmpty(functionRefMember.getFilterMembers())) {
                    propMemNumbers.retainAll(functionRefMember.getFilterMembers());
                } else {
                    propMemNumbers.retainAll(functionRefMember.getMembers());
                }
                functionRefMember.setFilterMembers(propMemNumbers);
            } else {
                // An unresolved property value clears members to an empty set, and filter members
                // are left as they were.
                members = Sets.newHashSetWithExpectedSize(16);
            }
        }
        functionRefMember.setMembers(members);
    }

    /**
     * Unlike the FunctionRefMember version, this one narrows refMembers itself in place and
     * returns it. Example: refMembers {A,B,C} and members carrying the value {B,D} give {B}. An
     * empty or null refMembers is returned without any property lookup.
     */
    private Set<String> filterByAttribute(IModelCacheHelper modelCache, String dimNumber, Set<String> refMembers,
                                          Map<String, Long> viewMap, Set<String> currMembers, Map<String, String> leftMemberMap,
                                          Long currDataSetId, Map<String, Set<String>> currMemberMap, boolean yvRelationHasMem) {
        if (modelCache.getModelobj() == null) {
            return refMembers;
        }
        String attribute = (String) allVals.get("attribute");
        String attributeVal = (String) allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey());

        if (CollectionUtils.isNotEmpty(refMembers)) {
            MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelCache.getModelobj().getId());
            Dimension dimension = modelCache.getDimension(dimNumber);
            final CustomPropertyValue propertyValue;
            if (allVals.containsKey("childIsFunByAttributeVal")) {
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(attributeVal);
                // The nested value function receives the dimension's current members
                // (currMembers), not refMembers.
                propertyValue = childFun.handleAttributeValueByAnalyzeRealMember(modelCache, viewMap, dimNumber,
                        currMembers, leftMemberMap, currDataSetId, currMemberMap, yvRelationHasMem);
            } else {
                propertyValue = memberPropCache.getPropertyValue(dimNumber, attribute, attributeVal);
            }
            // Returns a new empty set and leaves refMembers unchanged.
            if (propertyValue == null) {
                return Sets.newHashSetWithExpectedSize(16);
            }
            List<Member> propMembers = memberPropCache.getMembersByPropValues(dimension.getId(),
                    viewMap.get(dimension.getNumber()), propertyValue.getId());
            Set<String> propMemNumbers = propMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            refMembers.retainAll(propMemNumbers);
        }
        return refMembers;
    }

    /**
     * The base set comes from a nested child or from the member conditions. The attribute is added
     * to refPropSet before filtering, so it is recorded even when filtering empties the members.
     */
    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache,
                                          Map<String, Long> viewMap) {
        FunctionRefMember functionRefMember;
        String dimNumber = (String) allVals.get("dimensionlist");
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmemberrange");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            functionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap);
        } else {
            Long viewIdLong = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
            functionRefMember = new FunctionRefMember();

            functionRefMember.setDimNumber(dimNumber);
            Set<String> memberNumberStringSet = getMemberNumberSet(modelCache, dimNumber, viewIdLong);
            functionRefMember.setMembers(memberNumberStringSet);
        }
        String attribute = (String) allVals.get("attribute");
        functionRefMember.getRefPropSet().add(attribute);
        filterByAttribute(modelCache, dimNumber, functionRefMember, leftMemberScope, viewMap);
        return functionRefMember;
    }

    /**
     * Decodes the condition list and splits it into include conditions (removeBoolean not TRUE,
     * null included) and exclude conditions. Each condition is expanded through getMember with its
     * range, then the union of excludes is removed from the union of includes. Example: an include
     * that expands to {A,A1,A2} and an exclude that expands to {A2} give {A,A1}. The range is
     * parsed with Integer.parseInt, so it must be a decimal integer string.
     */
    private Set<String> getMemberNumberSet(IModelCacheHelper modelCache, String dimNumber, Long viewIdLong) {
        return LambdaUtils.get(() -> {
            String memberRangeStr = (String) allVals.get(FunctionItemEnum.DIMEMBERRANGE.getKey());
            List<MemberCondition> memberConditionList = (List<MemberCondition>) SerializationUtils.deSerializeFromBase64(memberRangeStr);
            Pair<List<MemberCondition>, List<MemberCondition>> matchedAndNotMatchedListPair = LambdaUtils.getMatchedAndNotMatchedListPair(memberConditionList, item -> !Boolean.TRUE.equals(item.getRemoveBoolean()));
            List<MemberCondition> normalMemberConditionList = matchedAndNotMatchedListPair.getLeft();
            Set<String> normalMemberNumberStringSet = normalMemberConditionList.stream().map(item ->
                    modelCache.getMember(dimNumber, viewIdLong, item.getNumber(), Integer.parseInt(item.getRange())).stream()
                            .map(BaseCache::getNumber).collect(Collectors.toSet()))
                    .flatMap(Collection::stream).collect(Collectors.toSet());
            List<MemberCondition> removeMemberConditionList = matchedAndNotMatchedListPair.getRight();
            // With no exclude conditions, the include set is returned as it is.
            if (CollectionUtils.isEmpty(removeMemberConditionList)) {
                return normalMemberNumberStringSet;
            }
            Set<String> removeMemberNumberStringSet = removeMemberConditionList.stream().map(item ->
                            modelCache.getMember(dimNumber, viewIdLong, item.getNumber(), Integer.parseInt(item.getRange())).stream()
                                    .map(BaseCache::getNumber).collect(Collectors.toSet()))
                    .flatMap(Collection::stream).collect(Collectors.toSet());
            normalMemberNumberStringSet.removeAll(removeMemberNumberStringSet);
            return normalMemberNumberStringSet;
        });
    }

    /**
     * The current members of dimNumber are used only as context for a nested value function. The
     * range members are filtered by the property value and returned.
     */
    @Override
    public Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                         Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                         Long currDataSetId, boolean yvRelationHasMem) {
        // 当前处理维度成员
        Set<String> memNumber = currMemberMap.get(dimNumber);
        // When nested, this set is replaced by the child's returned set, which filterByAttribute
        // then changes in place.
        Set<String> refMembers = new HashSet<>(16);
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmemberrange");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            refMembers = childFun.analyzeRealMember(modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap,
                    currDataSetId, yvRelationHasMem);
        } else {
            Long viewIdLong = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
            Set<String> memberNumberStringSet = getMemberNumberSet(modelCache, dimNumber, viewIdLong);
            refMembers.addAll(memberNumberStringSet);
        }
        return filterByAttribute(modelCache, dimNumber, refMembers, viewMap, memNumber, leftMemberMap, currDataSetId,
                currMemberMap, yvRelationHasMem);
    }

    /**
     * Gathers quotes in order into the LinkedList. First come the range quotes, from the nested
     * child's non-null list or from one BizRule quote that covers all found range members. Next
     * comes one ATTRIBUTE quote when the property exists, then one ATTRIBUTEVALUE quote when the
     * value resolves. Example: two found members with both property and value present give three
     * entries.
     */
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
        List<MemberQuoteDao> memberQuoteList = Lists.newLinkedList();
        String dimNumber = (String) allVals.get("dimensionlist");
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimNumber);
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmemberrange");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            List<MemberQuoteDao> childQuote = childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId);
            if (childQuote != null) {
                memberQuoteList.addAll(childQuote);
            }
        } else {
            String dimmemberrangestring = (String) allVals.get("dimmemberrange");
            List<MemberCondition> memberConditionList = (List<MemberCondition>) SerializationUtils.deSerializeFromBase64(dimmemberrangestring);
            List<Long> memberIds = Lists.newArrayListWithExpectedSize(memberConditionList.size());
            for (MemberCondition memberCondition : memberConditionList) {
                // Each member is looked up in the view id stored on its own condition, and
                // conditions whose member is not found are skipped.
                Member member = dimension.getMember(IDUtils.toLong(memberCondition.getViewId()), memberCondition.getNumber());
                if (member == null) {
                    continue;
                }
                memberIds.add(member.getId());
            }
            Long viewIdLong = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_id");
            // The quote is still added when no member was found, holding an empty id list.
            MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(),
                    memberIds, MemberQuoteResourceEnum.BizRule, ruleId);
            for (Long memberId : memberIds) {
                // Every found id is registered with the view id from allVals, not the view id of
                // its own condition.
                RuleFunctionUtils.putMemberQuoteViewMap(memberId, viewIdLong, memberQuoteDao);
            }
            memberQuoteList.add(memberQuoteDao);
        }
        String attribute = (String) allVals.get("attribute");
        String attributeVal = (String) allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey());
        MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelId);
        CustomProperty property = memberPropCache.getProperty(dimNumber, attribute);
        if (property != null) {
            memberQuoteList.add(new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), property.getId(),
                    MemberTypeEnum.ATTRIBUTE, MemberQuoteResourceEnum.BizRule, ruleId));
        }
        final CustomPropertyValue propertyValue;
        if (allVals.containsKey("childIsFunByAttributeVal")) {
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(attributeVal);
            propertyValue = childFun.handleAttributeValueGenFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId);
        } else {
            propertyValue = memberPropCache.getPropertyValue(dimNumber, attribute, attributeVal);
        }
        if (propertyValue != null) {
            memberQuoteList.add(new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), propertyValue.getId(),
                    MemberTypeEnum.ATTRIBUTEVALUE, MemberQuoteResourceEnum.BizRule, ruleId));
        }
        return memberQuoteList;
    }
}
