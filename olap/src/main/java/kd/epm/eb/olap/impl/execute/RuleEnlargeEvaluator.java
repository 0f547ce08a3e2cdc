package kd.epm.eb.olap.impl.execute;

import java.util.Set;

/**
 * Holds the dimensions a rule's range may be enlarged on.
 */
public class RuleEnlargeEvaluator {

    private final Set<String> dimNumbers;

    /**
     * The given set is stored as is, not copied.
     */
    public RuleEnlargeEvaluator(Set<String> dimNumbers) {
        this.dimNumbers = dimNumbers;
    }

    public Set<String> getDimNumbers() {
        return dimNumbers;
    }
}
