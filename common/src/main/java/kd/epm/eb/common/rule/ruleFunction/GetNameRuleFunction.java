/*
 * Renders and resolves a member-name function over one dimension member. Keys are read through
 * FunctionItemEnum (DIMENSIONLIST, DIMEMBER) plus "childIsFun" and "allvals_view_id". The member
 * is either a literal number or the result of a nested rule function. genNewFunParseStr writes the
 * call text, and genRefMember reports the member without checking it. analyzeRealMember narrows
 * the members to at most one that exists in the view, and genFunctionRefQuote quotes only a
 * literal member.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 取成员名称
 */
public class GetNameRuleFunction extends RuleFunction {
    public GetNameRuleFunction(String functionName) {
        super(functionName);
    }

    public GetNameRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }


    @Override
    public String genNewFunParseStr() {
        // Produces @name[key](dim,`member`), or puts the nested function's parse string in the
        // member slot; unlike the attribute function there is no third argument.
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');

        this.dealGetNameVal(sb);

        sb.append(')');

        return sb.toString();
    }

    private void dealGetNameVal(StringBuilder sb) {

        String dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
        sb.append(dimNumber);
        sb.append(',');

        // 成员
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBER.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        }else {
            String memberNumber = (String) allVals.get(FunctionItemEnum.DIMEMBER.getKey());
            sb.append('`');
            sb.append(memberNumber);
            sb.append('`');
        }

    }

    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap) {
        // A literal member is reported as given, without a lookup in the model cache.
        String dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());

        FunctionRefMember functionRefMember;
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBER.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            functionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap);
        }else {
            functionRefMember = new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);
            String memberNumber = (String) allVals.get(FunctionItemEnum.DIMEMBER.getKey());

            Set<String> members = new HashSet<>(16);
            members.add(memberNumber);
            functionRefMember.setMembers(members);
        }
        return functionRefMember;
    }

    @Override
    public Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber, Map<String, Set<String>> currMemberMap
            , Map<String, String> leftMemberMap,Long currDataSetId, boolean yvRelationHasMem) {
        // This initial value is replaced in both branches below, so currMemberMap only matters as
        // input to a nested function.
        Set<String> memNumber = currMemberMap.get(dimNumber);
        String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBER.getKey());
        if (allVals.containsKey("childIsFun")) {
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            memNumber = childFun.analyzeRealMember(modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem);
        } else {
            // The literal member, in a set of its own so the caller's map stays as it is.
            memNumber = Sets.newHashSet(funStr);
        }

        //只取第一个成员，且仅在其存在于维度中时返回
        Set<String> members = Sets.newLinkedHashSet();
        if(CollectionUtils.isNotEmpty(memNumber)){
            // Picks the first number only; for example literal "A01" present in the view yields
            // {"A01"}, an unknown number yields an empty set, and a nested function's unordered
            // set gives no fixed choice.
            String _memberNum = memNumber.iterator().next();
            Member member = modelCache.getMember(dimNumber,getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id"),_memberNum);
            if(member!=null)
                members.add(member.getNumber());
        }
        return members;
    }

    /**
     * 生成函数引用成员
     */
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
        // In the nested case the result is null, not an empty list, so callers see null here.
        if (allVals.containsKey("childIsFun")) {
            return null;
        }

        String dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());

        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimNumber);
        String memNumber = (String) allVals.get(FunctionItemEnum.DIMEMBER.getKey());
        // An empty view map is passed, so the view id can only come from allVals.
        Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_id");
        Member member = dimension.getMember(viewId ,memNumber);
        // A member not found in the view gives no quote.
        if (member == null) {
            return Lists.newArrayList();
        }
        // No view mapping is registered on this quote, unlike the quotes built by the children and
        // attribute functions.
        return Lists.newArrayList(new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), member.getId()
                , MemberQuoteResourceEnum.BizRule, ruleId));
    }
}
