package kd.epm.eb.olap.service;

import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import kd.epm.eb.olap.service.enums.CheckResult;

/**
 * Tells whether a rule is simple enough for the OLAP server to calculate: a formula without function calls
 * that writes leaf members only. Anything else is calculated by the rule engine.
 */
public class CheckRuleSimpleUtils {

    /** A name directly followed by "(" is a function call. */
    private static final Pattern FUNCTION_CALL = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*\\s*\\(");

    public static CheckResult check(IModelCacheHelper modelCache, RuleDto ruleDto) {
        String formula = ruleDto.getFormula();
        // A null formula goes to the rule engine. "SUM (A1)" matches the call pattern, while "A1 +
        // B2" does not.
        if (formula == null || FUNCTION_CALL.matcher(formula).find()) {
            return CheckResult.AlgoCalc;
        }
        Map<String, Set<String>> leftMembers = ruleDto.getLeftMembers();
        if (leftMembers != null) {
            for (Map.Entry<String, Set<String>> entry : leftMembers.entrySet()) {
                // Every left member must be found in the model cache and be a leaf. A single
                // unknown or non-leaf member sends the rule to AlgoCalc.
                for (String number : entry.getValue()) {
                    Member member = modelCache.getMember(entry.getKey(), null, number);
                    if (member == null || !member.isLeaf()) {
                        return CheckResult.AlgoCalc;
                    }
                }
            }
        }
        return CheckResult.OlapCalc;
    }
}
