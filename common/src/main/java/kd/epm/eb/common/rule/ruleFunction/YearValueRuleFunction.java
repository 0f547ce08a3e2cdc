/*
 * Handles a rule function that refers to an account member at budget periods shifted by a year
 * offset, optionally paired with a related function stored under the RELATIONFUN key.
 * genNewFunParseStr serialises the account key, "yearoffset", "specifiedperiod" and the related
 * function's parse text. genRefMember widens the left-side budget-period scope with offset periods
 * and their parents, and attaches the related function's reference as otherFuncRefMem.
 * genRefMemberFirst later fills that reference with the whole dimension when it is marked
 * all-member. analyzeRealMember maps a current period to its shifted one, or narrows the related
 * function's members to one. genFunctionRefQuote gathers quotes for the account's referenced
 * members and for the related function.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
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
import kd.epm.eb.common.dao.formula.DimMemberPojo;
import kd.epm.eb.common.dao.formula.FormulaMemberPojo;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.base.JsonUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;

public class YearValueRuleFunction extends RuleFunction {

    public YearValueRuleFunction(String functionName) {
        super(functionName);
    }

    public YearValueRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        dealYearValueVal(sb);
        sb.append(')');
        return sb.toString();
    }

    /**
     * The output takes the form MBR:[key],'offset','period','related'. For example, key "K",
     * offset -1, period "P" and no related function give "MBR:[K],'-1','P',''". A missing offset
     * or period is appended as the text null by StringBuilder.append(Object).
     */
    private void dealYearValueVal(StringBuilder sb) {
        String account = (String) allVals.get("account");
        FormulaMemberPojo accountMemberPojo = JsonUtils.readValue(account, FormulaMemberPojo.class);
        sb.append("MBR:[");
        sb.append(accountMemberPojo.getMemberKey());
        sb.append("]");
        sb.append(',');
        sb.append('\'');
        sb.append(allVals.get("yearoffset"));
        sb.append('\'');
        sb.append(',');
        sb.append('\'');
        sb.append(allVals.get("specifiedperiod"));
        sb.append('\'');
        sb.append(',');
        sb.append('\'');
        String funStr = (String) allVals.get(FunctionItemEnum.RELATIONFUN.getKey());
        if (StringUtils.isNotEmpty(funStr)) {
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        }
        sb.append('\'');
    }

    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap) {
        // The base class result is reshaped into a budget-period reference that never loops and is
        // marked as skip.
        FunctionRefMember functionRefMember = super.genRefMember(leftMemberScope, modelCache, viewMap);
        functionRefMember.setDimNumber(SysDimensionEnum.BudgetPeriod.getNumber());
        functionRefMember.setLoop(false);
        functionRefMember.setSkip(true);
        Set<String> memberNums = leftMemberScope.get(SysDimensionEnum.BudgetPeriod.getNumber());
        // When the left scope has no budget-period entry, the reference covers all members and
        // gets an empty set.
        if (memberNums == null) {
            functionRefMember.setAllMember(true);
            functionRefMember.setMembers(Sets.newLinkedHashSet());
        } else {
            // 按年偏移量换算需要补齐的期间偏移范围
            Integer yearoffset = Integer.parseInt(allVals.get("yearoffset").toString());
            // The range is measured in offset steps from the boundary periods. For example,
            // yearoffset 1 gives min 0 and max 24, yearoffset 0 gives 0 and 12, and yearoffset -2
            // gives -36 and 0.
            Integer min;
            Integer max;
            if (yearoffset >= 0) {
                min = 0;
                max = 12 * (yearoffset + 1);
            } else {
                min = 12 * (yearoffset - 1);
                max = 0;
            }
            // The periods from calcBp and from getYearValueBpNumberSet are then widened with the
            // numbers that getParents returns, with its flag set to true. Members are looked up
            // with a null view.
            Set<String> bpSet = calcBp(modelCache, memberNums, min, max);
            bpSet.addAll(RuleFunctionUtils.getYearValueBpNumberSet(modelCache, allVals, memberNums));
            HashSet<String> memSets = new HashSet<>(16);
            for (String memBum : bpSet) {
                memSets.addAll(modelCache.getParents(null, modelCache.getMember(SysDimensionEnum.BudgetPeriod.getNumber(), null, memBum), true).stream().map(x -> x.getNumber()).collect(Collectors.toSet()));
            }
            functionRefMember.setMembers(memSets);
        }
        String funStr = (String) allVals.get(FunctionItemEnum.RELATIONFUN.getKey());
        // The related function's reference is likewise made non-looping and skip. An empty member
        // set marks it as all-member with no reference members, and genRefMemberFirst fills it
        // later.
        if (StringUtils.isNotEmpty(funStr)) {
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            FunctionRefMember otherFuncRefMem = childFun.genRefMember(leftMemberScope, modelCache, viewMap);
            otherFuncRefMem.setLoop(false);
            otherFuncRefMem.setSkip(true);
            if (CollectionUtils.isEmpty(otherFuncRefMem.getMembers())) {
                otherFuncRefMem.setAllMember(true);
                otherFuncRefMem.setHasRefMember(false);
            } else {
                otherFuncRefMem.setHasRefMember(true);
            }
            functionRefMember.setOtherFuncRefMem(otherFuncRefMem);
        }
        return functionRefMember;
    }

    @Override
    public FunctionRefMember genRefMemberFirst(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap, Map<String, Set<String>> dimViewMemberMap) {
        FunctionRefMember functionRefMember = super.genRefMemberFirst(leftMemberScope, modelCache, viewMap, dimViewMemberMap);
        FunctionRefMember otherFuncRefMem = functionRefMember.getOtherFuncRefMem();
        // Only an all-member related reference is filled. It receives every member number of its
        // dimension in the view from viewMap, with 0L when the dimension is absent.
        if (otherFuncRefMem != null && otherFuncRefMem.isAllMember()) {
            String dimNumber = otherFuncRefMem.getDimNumber();
            Long viewId = viewMap.getOrDefault(dimNumber, 0L);
            // dimViewMemberMap caches each member set under a key such as "Entity_0". Later calls
            // with the same dimension and view reuse that set instead of reading the cache again.
            Set<String> memberSet = dimViewMemberMap.computeIfAbsent(dimNumber + '_' + viewId, v -> {
                List<Member> members = modelCache.getMembers(viewId, dimNumber);
                return members.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            });
            otherFuncRefMem.setMembers(memberSet);
        }
        return functionRefMember;
    }


    /**
     * Returns the input periods plus a fill set. The periods are grouped by tree level. For each
     * level, the lexically smallest and largest numbers are taken, every member between them is
     * added, and then the offsets min to -1 from the smallest and 1 to max from the largest are
     * added. An empty input returns an empty set.
     */
    public static Set<String> calcBp(IModelCacheHelper modelCache, Set<String> originBpSet, Integer min, Integer max) {
        Set<String> calcBp = new HashSet<>(originBpSet);
        Map<Integer, List<String>> bpMemberForLevel = new HashMap<>(16);
        for (String bpNumber : originBpSet) {
            Member bpMember = modelCache.getMember(SysDimensionEnum.BudgetPeriod.getNumber(), null, bpNumber);
            int level = bpMember.getLevel();
            List<String> bpMembers = bpMemberForLevel.computeIfAbsent(level, v -> new ArrayList<>(16));
            bpMembers.add(bpNumber);
        }

        Set<String> fillSet = Sets.newHashSet();
        for (Map.Entry<Integer, List<String>> entry : bpMemberForLevel.entrySet()) {
            List<String> leafBpMembers = entry.getValue();
            // get() cannot fail here, because each level list is created only when a number is
            // added to it. Numbers compare as strings, so "P10" sorts before "P9".
            String minLeafBpNumber = leafBpMembers.stream().min(String::compareTo).get();
            String maxLeafBpNumber = leafBpMembers.stream().max(String::compareTo).get();
            fillSet.addAll(modelCache.getMemberBetween(SysDimensionEnum.BudgetPeriod.getNumber(), minLeafBpNumber, maxLeafBpNumber, true).stream().map(BaseCache::getNumber).collect(Collectors.toList()));
            if (min < 0) {
                int i = min;
                while (i < 0) {
                    Member memberOffset = modelCache.getMemberOffset(SysDimensionEnum.BudgetPeriod.getNumber(),
                            minLeafBpNumber, i);
                    if (memberOffset != null) {
                        fillSet.add(memberOffset.getNumber());
                    } else {
                        fillSet.add(minLeafBpNumber);
                    }
                    ++i;
                }
            }
            if (max > 0) {
                int i = 1;
                while (i <= max) {
                    Member memberOffset = modelCache.getMemberOffset(SysDimensionEnum.BudgetPeriod.getNumber(),
                            maxLeafBpNumber, i);
                    if (memberOffset != null) {
                        fillSet.add(memberOffset.getNumber());
                    } else {
                        fillSet.add(maxLeafBpNumber);
                    }
                    ++i;
                }
            }
        }
        calcBp.addAll(fillSet);
        return calcBp;
    }

    @Override
    public Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber, Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap, Long currDataSetId, boolean yvRelationHasMem) {
        // There are three branches. A non-budget dimension with "childIsFun" narrows to one
        // related-function member. A budget-period dimension with current members shifts by the
        // year offset. Any other case returns the current members unchanged, which may be null.
        Set<String> memNumber = currMemberMap.get(dimNumber);
        boolean isBudgetPeriod = SysDimensionEnum.BudgetPeriod.getNumber().equals(dimNumber);
        if (!isBudgetPeriod && allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get(FunctionItemEnum.RELATIONFUN.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            // When the caller reports that the related function has no members, an empty set is
            // returned before the child is resolved.
            if (BooleanUtils.isFalse(yvRelationHasMem)) {
                return Sets.newHashSetWithExpectedSize(16);
            }
            Set<String> refMembers = childFun.analyzeRealMember(modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem);
            // If the related function resolves nothing, the current members are kept.
            if (CollectionUtils.isEmpty(refMembers)) {
                return memNumber;
            }
            // The view id is read from the child's stored values, not from this function's values.
            Long viewId = getDimensionViewId(childFun.allVals, dimNumber, viewMap, "allvals_view_id");
            // 将成员按编码降序排序，取排在最前的那一个
            List<Member> members = modelCache.getMembers(dimNumber, viewId, refMembers);
            List<Member> sortMembers = members.stream().sorted(Comparator.comparing(BaseCache::getNumber).reversed()).collect(Collectors.toList());
            // The child's returned set is cleared and reused, so it ends up holding only the
            // single chosen number.
            refMembers.clear();
            refMembers.add(sortMembers.get(0).getNumber());
            return refMembers;
        } else if (isBudgetPeriod && CollectionUtils.isNotEmpty(memNumber)) {
            String yearOffset = (String) allVals.get(FunctionItemEnum.YEAROFFSET.getKey());
            // 根据年偏移量获取真正的成员
            String next = memNumber.iterator().next();
            // The shift is made by getMemberOffsetByLevel at level 2. If it returns no member, an
            // empty set is returned.
            Member memberOffset = modelCache.getMemberOffsetByLevel(SysDimensionEnum.BudgetPeriod.getNumber(), null, next, Integer.parseInt(yearOffset), 2);
            if (memberOffset == null) {
                return Sets.newHashSetWithExpectedSize(16);
            }
            Set<String> refMembers = new HashSet<>(16);
            refMembers.add(RuleFunctionUtils.getYearValueBpNumber(allVals, memberOffset));
            return refMembers;
        }
        return memNumber;
    }

    /**
     * 生成科目引用成员以及关联函数引用成员的引用关系。
     */
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
        String account = (String) allVals.get("account");
        FormulaMemberPojo accountMemberPojo = JsonUtils.readValue(account, FormulaMemberPojo.class);
        List<DimMemberPojo> refDimMembers = accountMemberPojo.getRefDimMembers();
        List<MemberQuoteDao> memberQuoteDaoList = Lists.newArrayListWithExpectedSize(16);
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        // Each referenced member gets a quote under its own dimension, and the view id carried by
        // the pojo is registered for it.
        for (DimMemberPojo refDimMember : refDimMembers) {
            Dimension dimension = modelCache.getDimension(refDimMember.getDimNumber());
            MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), refDimMember.getId(), MemberQuoteResourceEnum.BizRule, ruleId);
            RuleFunctionUtils.putMemberQuoteViewMap(refDimMember.getId(), refDimMember.getViewId(), memberQuoteDao);
            memberQuoteDaoList.add(memberQuoteDao);
        }

        String funStr = (String) allVals.get(FunctionItemEnum.RELATIONFUN.getKey());
        // The related function's quotes are appended only when the list is non-empty, so a null
        // result from the child adds nothing.
        if (StringUtils.isNotEmpty(funStr)) {
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            List<MemberQuoteDao> relFuncMemQuoDaoList = childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId);
            if (CollectionUtils.isNotEmpty(relFuncMemQuoDaoList)) {
                memberQuoteDaoList.addAll(relFuncMemQuoDaoList);
            }
        }
        return memberQuoteDaoList;
    }
}
