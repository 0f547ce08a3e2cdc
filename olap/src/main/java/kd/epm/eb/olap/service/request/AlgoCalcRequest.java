/*
 * Adds a rule list to a QueryRequest. The view map and options are set after super, and the rule
 * list is kept as passed, not copied.
 */
package kd.epm.eb.olap.service.request;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;

/**
 * A rule calculation: the rules to run over the member scope of a dataset.
 */
public class AlgoCalcRequest extends QueryRequest {

    private static final long serialVersionUID = 1L;

    private final List<RuleDto> rules;

    public AlgoCalcRequest(Long modelId, Long datasetId, Map<String, Long> viewMap, Map<String, Set<String>> memberInfo,
                           List<RuleDto> rules, Options options) {
        super(modelId, datasetId, memberInfo);
        setViewMap(viewMap);
        setOptions(options);
        this.rules = rules;
    }

    public List<RuleDto> getRules() {
        // Null or empty rules make CalcBizTemplate skip the calculation.
        return rules;
    }
}
