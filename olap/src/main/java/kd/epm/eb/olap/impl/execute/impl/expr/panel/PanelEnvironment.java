package kd.epm.eb.olap.impl.execute.impl.expr.panel;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.olap.impl.execute.impl.Environment;

/**
 * The model an expression is shown against in the rule editor.
 */
public class PanelEnvironment extends Environment {

    /**
     * Only the model cache is needed, because toPanel reads members and dimensions from it.
     */
    public PanelEnvironment(IModelCacheHelper modelCache) {
        super(modelCache);
    }
}
