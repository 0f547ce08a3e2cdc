package kd.epm.eb.olap.impl.execute.impl.expr;

import java.util.Map;

import kd.epm.eb.olap.impl.execute.face.IExpress;
import kd.epm.eb.olap.impl.execute.impl.expr.expr.SetFun;

public class ParseUtils {

    /**
     * The dimension an expression stands on: the one its function key last registered in the check,
     * else its own dimension; null for an expression on no dimension.
     */
    public static String getExpressDimNumber(IExpress express, Map<String, String> functionRefDimension) {
        // A parent that is not a SetFun gives null. A nested SiblingFun under such a parent
        // therefore always fails its dimension check.
        if (!(express instanceof SetFun)) {
            return null;
        }
        SetFun setFun = (SetFun) express;
        String dimNumber = functionRefDimension == null ? null : functionRefDimension.get(setFun.getFunKey());
        return dimNumber != null ? dimNumber : setFun.getDimNumber();
    }
}
