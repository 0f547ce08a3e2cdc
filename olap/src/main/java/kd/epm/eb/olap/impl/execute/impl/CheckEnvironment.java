/*
 * Extends the model environment with the state of one check walk over an expression tree. It holds
 * the enclosing tool, the dimensions of the current dataset, the dimension each function key last
 * registered, and the parent expression the walk is at. Everything except the map and the parent
 * is fixed at construction. One instance is meant to be used for a single walk, because the map
 * and parent change as the walk goes on.
 */
package kd.epm.eb.olap.impl.execute.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.rule.edit.ToolEnum;
import kd.epm.eb.olap.impl.execute.face.IExpress;

/**
 * State of one check walk over an expression tree.
 */
public class CheckEnvironment extends Environment {

    private final ToolEnum parentToolEnum;

    private final Set<String> currentDataSetDimSet;

    // function key -> the dimension the function registered last
    private final Map<String, String> functionRefDimension = new HashMap<>(16);

    /**
     * Null until the walk sets it, and replaced as the walk moves to another parent.
     */
    private IExpress parentExpress;

    public CheckEnvironment(IModelCacheHelper modelCache, ToolEnum parentToolEnum, Set<String> currentDataSetDimSet) {
        super(modelCache);
        this.parentToolEnum = parentToolEnum;
        this.currentDataSetDimSet = currentDataSetDimSet;
    }

    public ToolEnum getParentToolEnum() {
        return parentToolEnum;
    }

    public Set<String> getCurrentDataSetDimSet() {
        return currentDataSetDimSet;
    }

    public void addFunRefDimension(String funKey, String dimNumber) {
        // A later call with the same key replaces the dimension. ParseUtils.getExpressDimNumber
        // reads this map before it falls back to the function's own dimension.
        functionRefDimension.put(funKey, dimNumber);
    }

    public Map<String, String> getFunctionRefDimension() {
        return functionRefDimension;
    }

    public IExpress getParentExpress() {
        return parentExpress;
    }

    public void setParentExpress(IExpress parentExpress) {
        this.parentExpress = parentExpress;
    }
}
