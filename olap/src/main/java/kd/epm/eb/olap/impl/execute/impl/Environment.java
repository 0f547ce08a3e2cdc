package kd.epm.eb.olap.impl.execute.impl;

import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * The model an expression is turned into MDX (or panels, or checked) against.
 */
public class Environment {

    private final IModelCacheHelper modelCache;

    /**
     * Turning an expression into MDX, into panels, or checking it all read the model through this
     * cache.
     */
    public Environment(IModelCacheHelper modelCache) {
        this.modelCache = modelCache;
    }

    public IModelCacheHelper getModelCache() {
        return modelCache;
    }
}
