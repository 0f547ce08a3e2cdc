/*
 * Turns the JSON form of a rule function into a RuleFunction, and upgrades a plain RuleFunction to
 * the subclass its function name selects. Both paths share newFunction, which maps a name to a
 * fresh subclass instance or to null. On null, fromJsonString falls back to a plain RuleFunction
 * while getRealFunction throws.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Builds the concrete rule function named by functionName (other names, e.g. IsChild, stay a plain RuleFunction).
 * JSON form: {"functionName":"Parent","functionKey":"k1","allVals":{...},"bizRuleId":0,"functionShowStr":"..."};
 * allVals may also be given as the string "functionInfoStr".
 */
public class RuleFunctionFactory {

    public static RuleFunction fromJsonString(String json) {
        JSONObject obj = JSON.parseObject(json);
        String functionName = obj.getString("functionName");
        RuleFunction function = newFunction(functionName);
        // A null or unknown name still yields an object, so parsing never fails on the name alone.
        if (function == null) {
            function = new RuleFunction(functionName);
        }
        function.setFunctionKey(obj.getString("functionKey"));
        Map<String, Object> allVals = obj.getJSONObject("allVals");
        // Settings fall back to parsing the functionInfoStr text only when no allVals object is
        // present. With neither, an empty map is set so later reads never meet a null map.
        if (allVals == null && obj.getString("functionInfoStr") != null) {
            allVals = JSON.parseObject(obj.getString("functionInfoStr"));
        }
        function.setAllVals(allVals == null ? new HashMap<>(9) : allVals);
        // bizRuleId is set only when the key is present; otherwise the setter is not called at
        // all.
        if (obj.getLong("bizRuleId") != null) {
            function.setBizRuleId(obj.getLongValue("bizRuleId"));
        }
        function.setFunctionShowStr(obj.getString("functionShowStr"));
        return function;
    }

    /**
     * A plain RuleFunction becomes its concrete class with the same values; a concrete one is returned as is.
     */
    public static RuleFunction getRealFunction(RuleFunction function) {
        // This is an exact class check, so any subclass is returned unchanged, even one that
        // newFunction would not build.
        if (function.getClass() != RuleFunction.class) {
            return function;
        }
        RuleFunction real = newFunction(function.getFunctionName());
        // Unlike fromJsonString, a name with no concrete class is an error here and raises
        // IllegalArgumentException.
        if (real == null) {
            throw new IllegalArgumentException("Unexpected value: " + function.getFunctionName());
        }
        // Carries the five values of the plain object over to the new instance; the plain object
        // itself is not changed.
        real.setFunctionKey(function.getFunctionKey());
        real.setAllVals(function.getAllVals());
        real.setBizRuleId(function.getBizRuleId());
        real.setFunctionShowStr(function.functionShowStr);
        real.setRefMembs(function.getRefMembs());
        return real;
    }

    private static RuleFunction newFunction(String functionName) {
        // The null guard is needed because switching on a null String throws NullPointerException.
        if (functionName == null) {
            return null;
        }
        switch (functionName) {
            case "Parent":
                return new ParentRuleFunction(functionName);
            case "Ancestor":
                return new AncestorRuleFunction(functionName);
            case "Children":
                return new ChildrenRuleFunction(functionName);
            case "Relative":
                return new RelativeRuleFunction(functionName);
            case "Sibling":
                return new SiblingRuleFunction(functionName);
            case "Attribute":
                return new AttributeRuleFunction(functionName);
            case "GetAttribute":
                return new GetAttributeRuleFunction(functionName);
            case "GetName":
                return new GetNameRuleFunction(functionName);
            case "YearValue":
                return new YearValueRuleFunction(functionName);
            default:
                return null;
        }
    }
}
