/*
 * Year-based period helpers for rule functions. getYearValueBpNumberSet shifts each budget period
 * by a year offset through the model cache, and getYearValueBpNumber may swap each shifted member
 * for a specified period of the same year.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.utils.StringUtils;

public class RuleFunctionUtils {

    /** 预算期间维度中“年”所在的层级 */
    private static final int YEAR_LEVEL = 2;

    /**
     * 记录引用成员所用的维度视图
     */
    public static void putMemberQuoteViewMap(Long memberId, Long viewId, MemberQuoteDao memberQuoteDao) {
        memberQuoteDao.getMemberViewMap().put(memberId, viewId);
    }

    /**
     * 各期间按年偏移后的期间（有指定期间时取该年的指定期间）
     */
    public static Set<String> getYearValueBpNumberSet(IModelCacheHelper modelCache, Map<String, Object> allVals, Set<String> bpNumbers) {
        // The offset is stored as text and parsed, e.g. -1 for the prior year. A missing key
        // throws NullPointerException, and non-numeric text throws NumberFormatException.
        int yearOffset = Integer.parseInt(allVals.get(FunctionItemEnum.YEAROFFSET.getKey()).toString());
        Set<String> result = new HashSet<>(16);
        for (String bpNumber : bpNumbers) {
            Member memberOffset = modelCache.getMemberOffsetByLevel(SysDimensionEnum.BudgetPeriod.getNumber(), null,
                    bpNumber, yearOffset, YEAR_LEVEL);
            // Periods the cache cannot shift are dropped, so the result can be smaller than the
            // input, and equal results collapse in the set.
            if (memberOffset != null) {
                result.add(getYearValueBpNumber(allVals, memberOffset));
            }
        }
        return result;
    }

    /**
     * 偏移后的期间编码；指定期间（如 M06）时取同一年下编码以 .M06 结尾的期间，该年没有时仍取偏移后的期间
     */
    public static String getYearValueBpNumber(Map<String, Object> allVals, Member memberOffset) {
        Object specified = allVals.get("specifiedperiod");
        if (specified == null || StringUtils.isEmpty(specified.toString())) {
            return memberOffset.getNumber();
        }
        Member year = memberOffset;
        // Climbs parents up to the year level, e.g. a level-3 month reaches its level-2 year;
        // reaching a root stops the climb early.
        while (year.getLevel() > YEAR_LEVEL && year.getParent() != null) {
            year = year.getParent();
        }
        String suffix = "." + specified;
        for (Member member : year.getDescendants(false)) {
            if (member.getNumber().endsWith(suffix)) {
                return member.getNumber();
            }
        }
        return memberOffset.getNumber();
    }
}
