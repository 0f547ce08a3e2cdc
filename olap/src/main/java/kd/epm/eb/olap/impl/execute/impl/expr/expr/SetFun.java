package kd.epm.eb.olap.impl.execute.impl.expr.expr;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kd.epm.eb.olap.impl.execute.RuleEnlargeEvaluator;
import kd.epm.eb.olap.impl.execute.face.IExpress;

/**
 * A function that stands for a set of members on one dimension.
 */
public abstract class SetFun implements IExpress {

    private static final AtomicInteger KEY_SEQ = new AtomicInteger();

    private String funKey;

    private String dimNumber;

    public String getFunKey() {
        if (funKey == null) {
            // Built once per instance from the class name and a global counter, for example
            // SiblingFun7, and then kept.
            funKey = getClass().getSimpleName() + KEY_SEQ.incrementAndGet();
        }
        return funKey;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    /**
     * The left range handed on to the children: a copy, so a child's result never changes the
     * caller's range.
     */
    protected Map<String, Set<String>> getNewLeftRange(Map<String, Set<String>> leftRange) {
        Map<String, Set<String>> newLeftRange = new LinkedHashMap<>(16);
        // A null left range gives an empty map, and a null member set stays null in the copy.
        if (leftRange != null) {
            leftRange.forEach((dim, members) -> newLeftRange.put(dim, members == null ? null : new LinkedHashSet<>(members)));
        }
        return newLeftRange;
    }

    /**
     * The union of the enlarge dimensions of the children.
     */
    @Override
    public Set<String> checkRuleEnlarge(RuleEnlargeEvaluator evaluator) {
        // An expression with no children yields an empty set.
        Set<String> ruleEnlarge = new HashSet<>(8);
        for (IExpress child : getChildren()) {
            ruleEnlarge = getRuleEnlarge(ruleEnlarge, child.checkRuleEnlarge(evaluator));
        }
        return ruleEnlarge;
    }

    @SafeVarargs
    protected final Set<String> getRuleEnlarge(Set<String>... dimSets) {
        // Null sets are skipped, and a new set is always returned, so no argument is ever changed.
        Set<String> ruleEnlarge = new HashSet<>(8);
        for (Set<String> dims : dimSets) {
            if (dims != null) {
                ruleEnlarge.addAll(dims);
            }
        }
        return ruleEnlarge;
    }
}
