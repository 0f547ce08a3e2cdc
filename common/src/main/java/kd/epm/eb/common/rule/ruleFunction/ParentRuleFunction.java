/*
 * Builds and evaluates a rule-formula function that maps members of one dimension to their
 * parents. The dimension and member come from allVals under "dimensionlist" and "dimmember". When
 * "childIsFun" is present, "dimmember" instead holds the JSON of a nested function, which
 * RuleFunctionFactory rebuilds. The child's members are then taken first and each one is lifted to
 * its parent. This same branching drives the parse string, the referenced members, the runtime
 * member analysis and the member-quote records, and each lookup uses the view from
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

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;

public class ParentRuleFunction extends RuleFunction {
    public ParentRuleFunction(String functionName) {
        super(functionName);
    }

    public ParentRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr,functionName);
    }

    @Override
    public String genNewFunParseStr() {
        // Output has the form @name[key](dim,arg). For example, name Parent, key k1, dimension
        // Entity and member E01 give "@Parent[k1](Entity,`E01`)".
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(this.functionKey).append(']');
        sb.append('(');
        this.dealParentVal(sb);
        sb.append(')');
        return sb.toString();
    }

    private void dealParentVal(StringBuilder sb){
        String dimNumber = (String) this.allVals.get("dimensionlist");
        sb.append(dimNumber).append(',');
        // The key's presence alone selects the nested case, and its value is not read. A nested
        // function's own parse string is embedded unquoted, while a plain member number is wrapped
        // in backticks.
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) this.allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        } else {
            String memberNumber = (String) this.allVals.get("dimmember");
            sb.append('`').append(memberNumber).append('`');
        }
    }

    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap) {
        FunctionRefMember functionRefMember;
        String dimNumber = (String) this.allVals.get("dimensionlist");
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) this.allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            // The child's result object is reused, so it keeps its own dimension number; only its
            // member set is replaced below.
            functionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap);
        } else {
            functionRefMember = new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);
            String memberNumber = (String) this.allVals.get("dimmember");
            Set<String> members = new HashSet<>(16);
            members.add(memberNumber);
            functionRefMember.setMembers(members);
        }

        // Each member is swapped for its parent in the chosen view, and members with no parent are
        // dropped. Siblings collapse to one entry, so children E01 and E02 under E0 yield just
        // {E0}. The linked set keeps the order in which parents are first met.
        Set<String> childMembers = functionRefMember.getMembers();
        Set<String> members = Sets.newLinkedHashSet();
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
        for (String memNum : childMembers) {
            Member member = modelCache.getMember(dimNumber, viewId, memNum);
            Member parent = modelCache.getParent(viewId, member);
            if (parent != null) {
                members.add(parent.getNumber());
            }
        }

        functionRefMember.setMembers(members);
        return functionRefMember;
    }

    @Override
    public Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                         Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap, Long currDataSetId,
                                         boolean yvRelationHasMem) {
        // Starts from the members already fixed for the given dimension in the current cell
        // context. A nested function replaces that start set with its own analyzed result before
        // the parent lookup.
        Set<String> memNumber = currMemberMap.get(dimNumber);
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) this.allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            memNumber = childFun.analyzeRealMember(modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem);
        }
        Set<String> members = Sets.newLinkedHashSet();
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_id");
        for (String memNum : memNumber) {
            Member member = modelCache.getMember(dimNumber, viewId, memNum);
            Member parent = modelCache.getParent(viewId, member);
            if (parent != null) {
                members.add(parent.getNumber());
            }
        }
        return members;
    }

    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
        // A nested function produces no quote here, and the method returns null rather than an
        // empty list, so callers must handle both.
        if (allVals.containsKey("childIsFun")) {
            return null;
        }
        String dimNumber = (String) this.allVals.get("dimensionlist");
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimNumber);
        String memNumber = (String) this.allVals.get("dimmember");
        // An empty view map is passed, so the view comes only from "allvals_view_id" or else falls
        // back to 0.
        Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_id");
        Member member = dimension.getMember(viewId, memNumber);
        // An unknown member number yields an empty list. Otherwise one quote record is built, and
        // its member id is registered with the view through RuleFunctionUtils.
        if (member == null) {
            return Lists.newArrayList();
        }
        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), member.getId(), MemberQuoteResourceEnum.BizRule, ruleId);
        RuleFunctionUtils.putMemberQuoteViewMap(member.getId(), viewId, memberQuoteDao);
        return Lists.newArrayList(memberQuoteDao);
    }
}
