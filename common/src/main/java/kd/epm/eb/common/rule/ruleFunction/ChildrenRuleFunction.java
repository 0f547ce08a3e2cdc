/*
 * Expands selected dimension members into their direct children for rule expressions. The base
 * members come either from a nested rule function, rebuilt from the JSON under "dimmember"
 * whenever the "childIsFun" key is present, or from a comma-separated list of member numbers under
 * that same key. genNewFunParseStr renders the call as text. genRefMember and analyzeRealMember
 * first resolve the base members and then swap each one for its direct subordinates through the
 * model cache. genFunctionRefQuote instead records quotes for the selected members themselves.
 * Every method reads the shared allVals map, keyed by "dimensionlist", "dimmember", "childIsFun"
 * and "allvals_view_id".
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

/**
 *  按单层维度成员取子节点
 */
public class ChildrenRuleFunction extends RuleFunction {
    public ChildrenRuleFunction(String functionName) {
        super(functionName);
    }

    public ChildrenRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        // Produces @name[key](dim,arg), where arg is the nested function's own parse string or the
        // fixed token SimpleMemberSetFun, so literal member numbers never appear in the text; for
        // example key k, dimension Account and no nested function give
        // "@name[k](Account,SimpleMemberSetFun)".
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');

        this.dealChildrenVal(sb);

        sb.append(')');

        return sb.toString();
    }

    private void dealChildrenVal(StringBuilder sb) {

        String dimNumber = (String) allVals.get("dimensionlist");
        sb.append(dimNumber);
        sb.append(',');

        // Only the presence of "childIsFun" selects the nested branch; its value is never read.
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        }else {
            sb.append("SimpleMemberSetFun");
        }

    }

    /**
     * Resolves the base members, then replaces the result's member set with the direct children of
     * those members, keeping the dimension number and other fields of the FunctionRefMember it
     * started from.
     */
    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache,
        Map<String, Long> viewMap) {
        String dimNumber = (String) allVals.get("dimensionlist");

        FunctionRefMember functionRefMember;
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            functionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap);
        }else {
            Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
            functionRefMember = new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);
            Set<String> members = new HashSet<>(16);
            functionRefMember.setMembers(members);
            String memberNumbers = (String) allVals.get("dimmember");
            // Splits on bare commas with no trimming, and numbers the cache cannot find in the
            // view are silently dropped, so "A,X" with unknown X yields {A}.
            String[] split = memberNumbers.split(",");
            for (String memberNumber : split) {
                Member member = modelCache.getMember(dimNumber, viewId, memberNumber);
                if (member != null) {
                    members.add(member.getNumber());
                }

            }
        }

        //后处理：将选中的成员替换为它们的直接下级成员
        Set<String> childMembers = functionRefMember.getMembers();
        // The linked set keeps parents' children in first-seen order and collapses repeats, so a
        // parent listed twice contributes its children once.
        Set<String> members = Sets.newLinkedHashSet();
        // The lookup uses the outer dimension number even when the members came from the nested
        // function.
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
        for(String childMember : childMembers){
            // Direct subordinates only, so a leaf adds nothing: parents P (children C1, C2) and
            // leaf L give {C1, C2}; the per-parent set is unordered, so the order among one
            // parent's children is not kept.
            List<Member> leafMembers =
                modelCache.getMember(dimNumber, viewId, childMember, RangeEnum.DIRECTSUB_EXCLUDE.getIndex());
            Set<String> memNumbers = leafMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            members.addAll(memNumbers);
        }
        functionRefMember.setMembers(members);

        return functionRefMember;
    }

    @Override
    public Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
        Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap, Long currDataSetId,
        boolean yvRelationHasMem) {
        // Without a nested function, the starting members are the caller's current members for
        // dimNumber, so currMemberMap needs an entry for that dimension before the loop below
        // iterates it.
        Set<String> memNumber = currMemberMap.get(dimNumber);
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            memNumber = childFun.analyzeRealMember(modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem);
        }

        //后处理：将选中的成员替换为它们的直接下级成员
        Set<String> members = Sets.newLinkedHashSet();
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
        for(String childMember : memNumber){
            List<Member> leafMembers =
                    modelCache.getMember(dimNumber, viewId, childMember, RangeEnum.DIRECTSUB_EXCLUDE.getIndex());
            Set<String> memNumbers = leafMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            members.addAll(memNumbers);
        }

        return members;
    }

    /**
     * 生成函数引用成员
     */
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {

        // With a nested function the quote is entirely the nested one; no children are quoted here
        // either way.
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            return childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId);
        }

        String dimNumber = (String) allVals.get("dimensionlist");

        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimNumber);
        String memberNumbers = (String) allVals.get("dimmember");
        String[] split = memberNumbers.split(",");
        List<Long> memberIds = Lists.newArrayListWithExpectedSize(split.length);
        // An empty view map is passed, so the view id can only come from allVals.
        Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_id");
        for (String memberNumber : split) {
            Member member = dimension.getMember(viewId, memberNumber);
            // As in genRefMember, an unknown member number is skipped.
            if (member == null) {
                continue;
            }
            memberIds.add(member.getId());
        }
        // One quote for the dimension carries every found id, and it is still built when no number
        // matched.
        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), memberIds,
            MemberQuoteResourceEnum.BizRule, ruleId);
        for (Long memberId : memberIds) {
            // Each member is tied to its view on the quote so the view travels with the reference.
            RuleFunctionUtils.putMemberQuoteViewMap(memberId, viewId, memberQuoteDao);
        }
        return Lists.newArrayList(memberQuoteDao);
    }
}
