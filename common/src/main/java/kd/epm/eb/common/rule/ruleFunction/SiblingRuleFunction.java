/*
 * Builds and resolves a rule function that turns a dimension member into the brother members that
 * the model cache returns for it. Every method reads "dimensionlist" and "dimmember" from allVals.
 * When "childIsFun" is present, "dimmember" holds a nested function as JSON; it is rebuilt through
 * RuleFunctionFactory, and its output becomes the base that the brother lookup expands.
 * genNewFunParseStr renders the parse text. genRefMember and analyzeRealMember both swap each base
 * member for its brothers in the view that getDimensionViewId resolves. genFunctionRefQuote
 * records the referenced member, or returns the nested function's quotes.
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
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;

public class SiblingRuleFunction extends RuleFunction {

    public SiblingRuleFunction(String functionName) {
        super(functionName);
    }

    public SiblingRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        dealSiblingVal(sb);
        sb.append(')');
        return sb.toString();
    }

    private void dealSiblingVal(StringBuilder sb) {
        String dimNumber = (String) allVals.get("dimensionlist");
        sb.append(dimNumber);
        sb.append(',');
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
    }

    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap) {
        String dimNumber = (String) allVals.get("dimensionlist");
        FunctionRefMember functionRefMember;
        // With a nested function, the child's FunctionRefMember is reused as it stands, so it
        // keeps the child's dimension number and flags. The brother lookup below still uses this
        // function's "dimensionlist".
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
        // A result marked as skip is also marked as not looping before its members are replaced.
        if (functionRefMember.isSkip()) {
            functionRefMember.setLoop(false);
        }
        Set<String> childMembers = functionRefMember.getMembers();
        // The linked set drops duplicates when several base members share brothers. Two members
        // under the same parent therefore add the same numbers only once. Order within each
        // brother set is not fixed, because each comes from Collectors.toSet.
        Set<String> members = Sets.newLinkedHashSet();
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
        for (String childMember : childMembers) {
            Member member = modelCache.getMember(dimNumber, viewId, childMember);
            List<Member> brother = modelCache.getBrother(viewId, member, false);
            Set<String> memNumbers = brother.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            members.addAll(memNumbers);
        }
        // The base members are replaced by the brother numbers collected in the loop.
        functionRefMember.setMembers(members);
        return functionRefMember;
    }

    @Override
    public Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber, Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap, Long currDataSetId, boolean yvRelationHasMem) {
        // The base is the current member set for the dimension passed in, not for "dimensionlist".
        // A nested function's resolved set replaces it when "childIsFun" is present.
        Set<String> memNumber = currMemberMap.get(dimNumber);
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            memNumber = childFun.analyzeRealMember(modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem);
        }
        Set<String> members = Sets.newLinkedHashSet();
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
        for (String childMember : memNumber) {
            Member member = modelCache.getMember(dimNumber, viewId, childMember);
            List<Member> brother = modelCache.getBrother(viewId, member, false);
            Set<String> memNumbers = brother.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            members.addAll(memNumbers);
        }
        return members;
    }

    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
        // With a nested function, only the child's quotes are returned, and no quote is made for
        // this function's own value.
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            return childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId);
        }
        String dimNumber = (String) allVals.get("dimensionlist");
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimNumber);
        String memNumber = (String) allVals.get("dimmember");
        // An empty view map is passed, so the view id can only come from the stored
        // "allvals_view_id".
        Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_id");
        Member member = dimension.getMember(viewId, memNumber);
        // If the member is not found in that view, an empty mutable list is returned and nothing
        // is registered.
        if (member == null) {
            return Lists.newArrayList();
        }
        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), member.getId(), MemberQuoteResourceEnum.BizRule, ruleId);
        // 将维度成员和视图id的关系收集起来
        RuleFunctionUtils.putMemberQuoteViewMap(member.getId(),viewId,memberQuoteDao);
        return Lists.newArrayList(memberQuoteDao);
    }
}
