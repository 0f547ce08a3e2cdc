/*
 * Implements an ancestor rule function. Each member is mapped to one entry of its parent list,
 * chosen by a configured level. Its settings come from the inherited allVals map. When
 * "childIsFun" is present, "dimmember" holds a serialized nested function rather than a member
 * number. That function is parsed through RuleFunctionFactory and handled first, and its output
 * becomes the input to the ancestor lookup. The same branch appears in every method, whether it
 * renders parse text, resolves referenced members or collects member quotes.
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

public class AncestorRuleFunction extends RuleFunction {
    public AncestorRuleFunction(String functionName) {
        super(functionName);
    }

    public AncestorRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(this.functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        dealAncestorVal(sb);
        sb.append(')');
        return sb.toString();
    }

    private void dealAncestorVal(StringBuilder sb) {
        String dimNumber = (String) allVals.get("dimensionlist");
        sb.append(dimNumber);
        sb.append(',');

        // Nested function text is appended as is, while a plain member number is wrapped in
        // backticks.
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        } else {
            String memberNumber = (String) allVals.get("dimmember");
            sb.append('`');
            sb.append(memberNumber);
            sb.append('`');
        }

        sb.append(',');

        Integer level = (Integer) allVals.get(FunctionItemEnum.LEVEL.getKey());
        // With no level, the text ends in a trailing comma, as in "D,`M`,".
        if (level != null) {
            sb.append(level);
        }
    }

    /**
     * Starts from the child function's referenced members when nested, or otherwise from the
     * single configured member, and then replaces them with their ancestors. The dimension number
     * of the result is the one the child set, or dimensionlist in the plain case.
     */
    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache,
                                          Map<String, Long> viewMap) {
        FunctionRefMember functionRefMember;
        String dimNumber = (String) allVals.get("dimensionlist");
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            functionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap);
        } else {
            functionRefMember = new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);
            String memberNumber = (String) allVals.get("dimmember");
            Set<String> members = new HashSet<>(16);
            members.add(memberNumber);
            functionRefMember.setMembers(members);
        }
        Set<String> childMembers = functionRefMember.getMembers();
        Set<String> members = Sets.newLinkedHashSet();
        // The level is unboxed to an int, and level 1 selects index 0 of the parent list.
        int levelNum = (Integer) allVals.get(FunctionItemEnum.LEVEL.getKey());
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
        for (String memNum : childMembers) {
            Member member = modelCache.getMember(dimNumber, viewId, memNum);
            List<Member> parents = modelCache.getParents(viewId, member, false);
            // Members with fewer parents than the level add nothing. For example, level 3 needs at
            // least three parents and then takes parents.get(2).
            if (CollectionUtils.isNotEmpty(parents) && parents.size() >= levelNum) {
                members.add(parents.get(levelNum - 1).getNumber());
            }
        }
        // The result is a LinkedHashSet, so two members that share an ancestor yield one entry,
        // kept in first-seen order.
        functionRefMember.setMembers(members);
        return functionRefMember;
    }

    /**
     * Begins with the current members of dimNumber taken from currMemberMap. A nested child's
     * result replaces those members before the same parent-level lookup runs as in genRefMember.
     */
    @Override
    public Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                         Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                         Long currDataSetId, boolean yvRelationHasMem) {
        // 当前处理维度成员
        Set<String> memNumber = currMemberMap.get(dimNumber);
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            memNumber = childFun.analyzeRealMember(modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap,
                    currDataSetId, yvRelationHasMem);
        }
        Set<String> members = Sets.newLinkedHashSet();
        int levelNum = (Integer) allVals.get(FunctionItemEnum.LEVEL.getKey());
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
        for (String memNum : memNumber) {
            Member member = modelCache.getMember(dimNumber, viewId, memNum);
            List<Member> parents = modelCache.getParents(viewId, member, false);
            if (CollectionUtils.isNotEmpty(parents) && parents.size() >= levelNum) {
                members.add(parents.get(levelNum - 1).getNumber());
            }
        }
        return members;
    }

    /**
     * Returns null for a nested child rather than an empty list, so callers must check for null,
     * as AttributeRuleFunction does. It returns an empty list when the member is not found in the
     * view, and otherwise returns one BizRule quote for that member.
     */
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
        if (allVals.containsKey("childIsFun")) {
            return null;
        }
        String dimNumber = (String) allVals.get("dimensionlist");
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimNumber);
        String memNumber = (String) allVals.get("dimmember");
        Member member = dimension.getMember(getDimensionViewId(allVals, dimNumber, Collections.emptyMap(),
                "allvals_view_id"), memNumber);
        Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_id");
        if (member == null) {
            return Lists.newArrayList();
        }
        Long memberId = member.getId();
        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(),
                memberId, MemberQuoteResourceEnum.BizRule, ruleId);
        // Registers the view id with the member id on the quote.
        RuleFunctionUtils.putMemberQuoteViewMap(memberId, viewId, memberQuoteDao);
        return Lists.newArrayList(memberQuoteDao);
    }

}
