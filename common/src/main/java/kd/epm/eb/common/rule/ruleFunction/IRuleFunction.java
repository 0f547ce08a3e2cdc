/*
 * Contract for one function inside a rule formula. It covers the function's identity (key, name
 * and the id of its business rule), its display and parse strings, and a key-value store of its
 * settings. It also covers the operations that turn those settings into referenced members, the
 * real member set of a dimension, a DynamicObject form and member-quote records for a model and
 * rule.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;

/**
 * 公式-方法
 */
public interface IRuleFunction {

    String getFunctionKey();

    void setFunctionKey(String key);

    String getFunctionName();

    long getBizRuleId();

    void setBizRuleId(long bizRuleId);

    String getFunctionShowStr();

    void setFunctionShowStr(String showStr);

    String getFunctionInfoStr();

    String genNewFunParseStr();

    FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap);

    Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber, Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap, Long currDataSetId, boolean yvRelationHasMem);

    DynamicObject toDynamicObj();

    Map<String, Object> getAllValues();

    <T> T getValue(String key);

    void setValue(String key, Object value);

    List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId);

    Long getDimensionViewId(Map<String, Object> allVals, String dimNumber, Map<String, Long> viewMap, String viewIdKey);
}
