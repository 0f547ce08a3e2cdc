/*
 * Reads a custom property value of one dimension member for rule expressions. The member is a
 * literal number under "dimmember" or comes from a nested rule function when "childIsFun" is
 * present, and the property name sits under "attribute". genRefMember, analyzeRealMember and
 * genFunctionRefQuote resolve the member in three contexts: reference collection, real evaluation
 * and quote recording. Each handleAttributeValue method reuses one of them, takes the first
 * resolved member, checks it exists in the dimension and asks the model's MemberPropCache for the
 * value. They return null whenever no member resolves.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.utils.IDUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 *  取属性值
 */
public class GetAttributeRuleFunction extends RuleFunction {
    public GetAttributeRuleFunction(String functionName) {
        super(functionName);
    }

    public GetAttributeRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }


    @Override
    public String genNewFunParseStr() {
        // Produces @name[key](dim,`member`,`attr`), with the nested function's parse string in the
        // member slot when there is one; for example key k, dimension Entity, member E01 and
        // attribute Region give "@name[k](Entity,`E01`,`Region`)".
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');

        this.dealGetAttributeVal(sb);

        sb.append(')');

        return sb.toString();
    }

    private void dealGetAttributeVal(StringBuilder sb) {

        String dimNumber = (String) allVals.get("dimensionlist");
        sb.append(dimNumber);
        sb.append(',');

        // 成员
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        }else {
            String memberNumber = (String) allVals.get("dimmember");
            sb.append('`');
            sb.append(memberNumber);
            sb.append('`');
        }

        sb.append(',');

        // 属性
        sb.append('`');
        // Appended as an Object, so a missing "attribute" entry is written as the text null.
        sb.append(allVals.get("attribute"));
        sb.append('`');

    }

    /**
     * The literal member is reported without checking that it exists, unlike the lookups in the
     * quote and value methods.
     */
    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap) {
        String dimNumber = (String) allVals.get("dimensionlist");

        FunctionRefMember functionRefMember;
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            functionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap);
        }else {
            functionRefMember = new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);
            String memberNumber = (String) allVals.get("dimmember");

            Set<String> members = new HashSet<>(16);
            members.add(memberNumber);
            functionRefMember.setMembers(members);
        }

        // The property is added to whichever FunctionRefMember was produced, including one from
        // the nested function, so the reference carries both the members and the property they are
        // read through.
        String attribute = (String) allVals.get("attribute");
        functionRefMember.getRefPropSet().add(attribute);

        return functionRefMember;
    }



    @Override
    public Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber, Map<String, Set<String>> currMemberMap
            , Map<String, String> leftMemberMap,Long currDataSetId, boolean yvRelationHasMem) {
        // Without a nested function, the caller's own set from currMemberMap is returned as is,
        // not a copy, so changes to the result reach that map.
        Set<String> memNumber = currMemberMap.get(dimNumber);
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            memNumber = childFun.analyzeRealMember(modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem);
        }

        return memNumber;
    }

    /**
     * 生成函数引用成员
     */
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            return childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId);
        }
        String dimNumber = (String) allVals.get("dimensionlist");

        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimNumber);
        String memNumber = (String) allVals.get("dimmember");
        // Here the view id is parsed straight from "allvals_view_id" rather than resolved through
        // getDimensionViewId.
        String viewIdStr = (String) allVals.get("allvals_view_id");
        Long viewId = IDUtils.toLong(viewIdStr);
        Member member = dimension.getMember(viewId, memNumber);
        // Single-member quote; a member missing from the view gives no quote.
        if (member == null) {
            return Lists.newArrayList();
        }
        // A single-member quote, tied to its view just below.
        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), member.getId()
                , MemberQuoteResourceEnum.BizRule, ruleId);
        RuleFunctionUtils.putMemberQuoteViewMap(member.getId(), viewId, memberQuoteDao);
        return Lists.newArrayList(memberQuoteDao);
    }

    @Override
    public CustomPropertyValue handleAttributeValueGenRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap) {
        String dimNumber = (String) allVals.get("dimensionlist");
        // 属性一定能获取到成员，即属性是一个单个成员上取值的获取属性（如：`科目.客户`），而不能是获取一个集合（如：`科目.现金流动`)

        //前台成员
        Dimension dimension = modelCache.getDimension(dimNumber);
        String attribute = (String) allVals.get("attribute");
        // 复用genRefMember，不在重复写逻辑
        FunctionRefMember functionRefMember = this.genRefMember(leftMemberScope,modelCache,viewMap);
        Set<String> memberNumbers = functionRefMember.getMembers();
        if (CollectionUtils.isEmpty(memberNumbers)) {
            return null;
        }
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
        // Only the first member is used; for a nested function's unordered set, which one that is
        // isn't fixed.
        Member member = dimension.getMember(viewId ,memberNumbers.iterator().next());
        if (member == null) {
            return null;
        }
        // Property values are cached per model, keyed by the model object's id.
        MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelCache.getModelobj().getId());
        return memberPropCache.getPropertyValueByMemNumber(dimNumber, attribute, member.getNumber());
    }

    @Override
    public CustomPropertyValue handleAttributeValueByAnalyzeRealMember(IModelCacheHelper modelCache,
                                                                       Map<String, Long> viewMap, String dimNumber, Set<String> refMembers,
                                                                       Map<String, String> leftMemberMap, Long currDataSetId, Map<String, Set<String>> currMemberMap, boolean yvRelationHasMem) {
        //前台成员
        Dimension dimension = modelCache.getDimension(dimNumber);
        String attribute = (String) allVals.get("attribute");
        // This may be the caller's whole current set for the dimension, of which only the first
        // element is read.
        Set<String> memberNumbers = this.analyzeRealMember(modelCache,viewMap,dimNumber,currMemberMap,leftMemberMap,currDataSetId,yvRelationHasMem);
        if (CollectionUtils.isEmpty(memberNumbers)) {
            return null;
        }
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
        Member member = dimension.getMember(viewId ,memberNumbers.iterator().next());
        if (member == null) {
            return null;
        }
        MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelCache.getModelobj().getId());
        return memberPropCache.getPropertyValueByMemNumber(dimNumber, attribute, member.getNumber());
    }

    @Override
    public CustomPropertyValue handleAttributeValueGenFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        String dimNumber = (String) allVals.get("dimensionlist");
        //前台成员
        Dimension dimension = modelCache.getDimension(dimNumber);
        String attribute = (String) allVals.get("attribute");
        // Only the first quote and its first member id are used, found by id rather than by
        // number.
        List<MemberQuoteDao> memberQuoteDaos = this.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId);
        if (CollectionUtils.isEmpty(memberQuoteDaos) || CollectionUtils.isEmpty(memberQuoteDaos.get(0).getMemberIds())) {
            return null;
        }
        Set<Long> memberIds = memberQuoteDaos.get(0).getMemberIds();
        Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_id");
        Member member = dimension.getMember(viewId ,memberIds.iterator().next());
        if (member == null) {
            return null;
        }
        MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelCache.getModelobj().getId());
        return memberPropCache.getPropertyValueByMemNumber(dimNumber, attribute, member.getNumber());
    }
}
