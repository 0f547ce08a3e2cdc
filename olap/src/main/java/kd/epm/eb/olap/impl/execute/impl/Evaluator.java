/*
 * Pairs the model cache with the rule being analysed, for IExpress.analyzeRange.
 */
package kd.epm.eb.olap.impl.execute.impl;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;

/**
 * The rule and model a range is analysed for.
 */
public class Evaluator {

    private final IModelCacheHelper modelCache;

    /**
     * Read by expression nodes through getRuleDto, for example for its left members or view map.
     */
    private final RuleDto ruleDto;

    public Evaluator(IModelCacheHelper modelCache, RuleDto ruleDto) {
        this.modelCache = modelCache;
        this.ruleDto = ruleDto;
    }

    public IModelCacheHelper getModelCache() {
        return modelCache;
    }

    public RuleDto getRuleDto() {
        return ruleDto;
    }
}
