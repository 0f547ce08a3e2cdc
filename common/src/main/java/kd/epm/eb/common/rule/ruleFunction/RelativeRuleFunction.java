/*
 * Builds and evaluates a rule-formula function that expands members of one dimension with the
 * RangeEnum.ALL_DETAIL member range. Its settings live in allVals: "dimensionlist" names the
 * dimension, and "dimmember" holds a comma-separated list of member numbers. When "childIsFun" is
 * present, "dimmember" instead holds the JSON of a nested function, rebuilt by
 * RuleFunctionFactory, whose members are expanded. The parse string, referenced members, runtime
 * analysis and member-quote records all follow that same branch, with views resolved by
 * getDimensionViewId.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;

public class RelativeRuleFunction extends RuleFunction {
    public RelativeRuleFunction(String functionName) {
        super(functionName);
    }

    public RelativeRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr,functionName);
    }

    @Override
    public String genNewFunParseStr() {
        // Example: name Relative, key k2, dimension Account and no nested function give
        // "@Relative[k2](Account,SimpleMemberSetFun)".
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(this.functionKey).append(']');
        sb.append('(');
        this.dealRelativeVal(sb);
        sb.append(')');
        return sb.toString();
    }

    /**
     * 追加维度编码，以及子函数的解析串或 SimpleMemberSetFun
     * @param sb
     */
    private void dealRelativeVal(StringBuilder sb){
        String dimNumber = (String) this.allVals.get("dimensionlist");
        sb.append(dimNumber).append(',');
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) this.allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        } else {
            // The literal placeholder stands for the whole member list, so the member numbers
            // themselves never appear in the parse string.
            sb.append("SimpleMemberSetFun");
        }
    }

    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap) {
        FunctionRefMember functionRefMember;
        String dimNumber = (String) this.allVals.get("dimensionlist");
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) this.allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            functionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap);
        } else {
            Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");

            functionRefMember = new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);
            Set<String> members = new HashSet<>(16);
            functionRefMember.setMembers(members);
            String memberNumbers = (String) this.allVals.get("dimmember");
            // Splitting on commas does no trimming, so "A, B" looks up "A" and " B". Each listed
            // member is expanded with the ALL_DETAIL range, and the set merges results from
            // overlapping members.
            String[] split = memberNumbers.split(",");
            for (String memberNumber : split) {
                List<Member> detailMembers = modelCache.getMember(dimNumber, viewId, memberNumber, RangeEnum.ALL_DETAIL.getIndex());
                Set<String> collect = detailMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
                members.addAll(collect);
            }
        }

        // The ALL_DETAIL expansion is applied again to every member gathered above, whether it
        // came from the child function or from the list. The linked set keeps first-seen order
        // across all of them.
        Set<String> childMembers = functionRefMember.getMembers();
        Set<String> members = Sets.newLinkedHashSet();
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
        for (String childMember : childMembers) {
            List<Member> leafMembers = modelCache.getMember(dimNumber, viewId, childMember, RangeEnum.ALL_DETAIL.getIndex());
            Set<String> memNumbers = leafMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            members.addAll(memNumbers);
        }

        functionRefMember.setMembers(members);
        return functionRefMember;
    }

    @Override
    public Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber, Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap, Long currDataSetId, boolean yvRelationHasMem) {
        // The start set is the current context's members for the given dimension parameter, or the
        // nested function's analyzed set when one exists. Each member is then expanded with
        // ALL_DETAIL.
        Set<String> memNumber = currMemberMap.get(dimNumber);
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) this.allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            memNumber = childFun.analyzeRealMember(modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem);
        }

        Set<String> members = Sets.newLinkedHashSet();
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
        for (String childMember : memNumber) {
            List<Member> leafMembers = modelCache.getMember(dimNumber, viewId, childMember, RangeEnum.ALL_DETAIL.getIndex());
            Set<String> memNumbers = leafMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            members.addAll(memNumbers);
        }

        return members;
    }

    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
        // Unlike the parent function, a nested function here passes quote generation through to
        // the child, and the child's records are returned as they are.
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) this.allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            return childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId);
        }
        String dimNumber = (String) this.allVals.get("dimensionlist");
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimNumber);
        String memberNumbers = (String) this.allVals.get("dimmember");
        String[] split = memberNumbers.split(",");
        List<Long> memberIds = Lists.newArrayListWithExpectedSize(split.length);
        // With an empty view map, the view comes only from "allvals_view_id" or falls back to 0.
        Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_id");
        // Member numbers not found in the view are skipped. One record carries all found ids, so a
        // list with no known members still yields a record with an empty id list. Each found id is
        // mapped to the view.
        for (String memberNumber : split) {
            Member member = dimension.getMember(viewId, memberNumber);
            if (member == null) {
                continue;
            }
            memberIds.add(member.getId());
        }
        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), memberIds, MemberQuoteResourceEnum.BizRule, ruleId);
        for (Long memberId : memberIds) {
            RuleFunctionUtils.putMemberQuoteViewMap(memberId, viewId, memberQuoteDao);
        }
        return Lists.newArrayList(memberQuoteDao);
    }
}
