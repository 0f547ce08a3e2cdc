/*
 * Base representation of one function inside a business rule formula. It holds the function's key,
 * name, display text, owning rule id and a settings map, allVals, parsed from a JSON info string.
 * Subclasses read keys such as "dimensionlist", "dimmember", "childIsFun" and "allvals_view_id"
 * from that map, and getDimensionViewId resolves which dimension view they query. The base
 * analyzeRealMember hands the object to RuleFunctionFactory.getRealFunction and forwards the call
 * to the result. toDynamicObj turns the current state into an "eb_rulefunctionsentity" record.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 公式-方法
 */
public class RuleFunction implements IRuleFunction {

    /**
     * 业务规则的id
     */
    protected long bizRuleId;

    /**
     * 公式-方法 key
     */
    protected String functionKey;
    /**
     * 展示值
     */
    protected String functionShowStr;
    /**
     * 方法名称
     */
    protected String functionName;

    /**
     * Marked transient, so Java serialization skips it and it comes back null.
     */
    private transient Map<String, Set<String>> refMembs = null; // 引用的成员

    /**
     * Stays null after the no-argument and single-argument constructors until setAllVals is
     * called, so getValue and setValue need one of the other paths first.
     */
    protected Map<String, Object> allVals;

    public RuleFunction() {
    }

    public RuleFunction(String functionName) {
        this.functionName = functionName;
    }

    public RuleFunction(String functionKey, String functionInfoStr, String functionName) {
        this.functionKey = functionKey;
        this.functionName = functionName;
        // A null info string gives an empty map that setValue can fill later; any other string is
        // parsed as a JSON object.
        if (functionInfoStr == null) {
            allVals = new HashMap<>(9);
        } else {
            allVals = SerializationUtils.fromJsonString(functionInfoStr, Map.class);
        }
    }

    @Override
    public String getFunctionKey() {
        return functionKey;
    }

    @Override
    public void setFunctionKey(String key) {
        this.functionKey = key;
    }

    @Override
    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }


    @Override
    public long getBizRuleId() {
        return bizRuleId;
    }

    @Override
    public void setBizRuleId(long bizRuleId) {
        this.bizRuleId = bizRuleId;
    }


    @Override
    public String getFunctionShowStr() {
        StringBuilder sb = new StringBuilder();
        // Adds a leading '@' only when it is missing. A null display string skips the prefix, and
        // StringBuilder then appends the text "null".
        if (functionShowStr != null && !functionShowStr.startsWith("@")) {
            sb.append('@');
        }
        sb.append(functionShowStr);
        return sb.toString();
    }

    @Override
    public void setFunctionShowStr(String showStr) {
        this.functionShowStr = showStr;
    }


    @Override
    public String getFunctionInfoStr() {
        // Serialized fresh on each call, so values changed through setValue are included.
        return SerializationUtils.toJsonString(allVals);
    }

    @Override
    public String genNewFunParseStr() {
        // Calling this on a type that does not override it throws, naming the function.
        throw new IllegalStateException("Unexpected value: " + functionName);
    }

    public FunctionRefMember genRefMemberFirst(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap, Map<String, Set<String>> dimViewMemberMap) {
        // Calls the overriding genRefMember. When the result marks all members, the whole
        // dimension's member numbers replace its set. They are computed once per key in
        // dimViewMemberMap, which the caller supplies and keeps between calls. The key is the
        // dimension plus the view id, so Entity with no entry in viewMap uses "Entity_0". Here the
        // view comes from viewMap only, not from allVals.
        FunctionRefMember functionRefMember = genRefMember(leftMemberScope, modelCache, viewMap);
        if (functionRefMember.isAllMember()) {
            String dimNumber = functionRefMember.getDimNumber();
            Long viewId = viewMap.getOrDefault(dimNumber, 0L);
            Set<String> memberSet = dimViewMemberMap.computeIfAbsent(dimNumber + "_" + viewId, v -> {
                List<Member> members = modelCache.getMembers(viewId, dimNumber);
                return members.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            });
            functionRefMember.setMembers(memberSet);
        }
        return functionRefMember;
    }

    /**
     * 获取引用成员
     *
     * @param leftMemberScope 左边成员(一般指过滤的值)
     */
    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope,
                                          IModelCacheHelper modelCache, Map<String, Long> viewMap) {
        FunctionRefMember functionRefMember = new FunctionRefMember();
        // Only "IsChild" gets a populated result here, with the single member from "dimmember";
        // any other name returns an empty FunctionRefMember.
        if ("IsChild".equals(this.functionName)) {
            String dimNumber = (String) this.allVals.get("dimensionlist");
            String memNumber = (String) this.allVals.get("dimmember");
            functionRefMember.setDimNumber(dimNumber);
            functionRefMember.setMembers(Sets.newHashSet(memNumber));
        }
        return functionRefMember;
    }

    /**
     * @param currMemberMap     当前左侧单元格+行列配置的成员
     * @param leftMemberMap     左侧单元格成员
     * @param yvRelationHasMem 表是否设置了勾稽关系
     */
    @Override
    public Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber, Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap, Long currDataSetId, boolean yvRelationHasMem) {
        RuleFunction realFunction = RuleFunctionFactory.getRealFunction(this);
        return realFunction.analyzeRealMember(modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId, yvRelationHasMem);
    }

    @Override
    public DynamicObject toDynamicObj() {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("eb_rulefunctionsentity");
        // A new global id is drawn on every call, so repeated calls give distinct records. The raw
        // functionShowStr is stored, not the '@'-prefixed value from the getter.
        obj.set("id", DB.genGlobalLongId());
        obj.set("functiontype", this.getFunctionName());
        obj.set("functionkey", this.getFunctionKey());
        obj.set("functioninfostr", this.getFunctionInfoStr());
        obj.set("ruleid", this.getBizRuleId());
        obj.set("functionshowstr", this.functionShowStr);
        return obj;
    }

    @Override
    public Map<String, Object> getAllValues() {
        return allVals;
    }

    public void setAllVals(Map<String, Object> allVals) {
        this.allVals = allVals;
    }

    @Override
    public <T> T getValue(String key) {
        // The cast is unchecked, so a wrong type only fails where the caller uses the value.
        return (T) allVals.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        allVals.put(key, value);
    }

    public Map<String, Set<String>> getRefMembs() {
        return refMembs;
    }

    public void setRefMembs(Map<String, Set<String>> refMembs) {
        this.refMembs = refMembs;
    }

    public Map<String, Object> getAllVals() {
        return allVals;
    }

    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
        return null;
    }

    /**
     * The base versions of the attribute-value hooks return null.
     */
    public CustomPropertyValue handleAttributeValueGenRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap) {
        return null;
    }

    public CustomPropertyValue handleAttributeValueByAnalyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber, Set<String> refMembers, Map<String, String> leftMemberMap, Long currDataSetId, Map<String, Set<String>> currMemberMap, boolean yvRelationHasMem) {
        return null;
    }

    public CustomPropertyValue handleAttributeValueGenFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
        return null;
    }

    /**
     * A view id stored in allVals under viewIdKey wins. If allVals is null, or IDUtils treats the
     * parsed id as empty, the view map entry for the dimension is used, and 0 if there is none.
     * For example, with allVals null and viewMap {Entity=5}, Entity gives 5 and any other
     * dimension gives 0.
     */
    @Override
    public Long getDimensionViewId(Map<String, Object> allVals, String dimNumber, Map<String, Long> viewMap, String viewIdKey){
        //业务规则的视图默认使用方案视图
        if(allVals == null){
            return viewMap.getOrDefault(dimNumber,0L);
        }
        String viewIdStr = (String) allVals.get(viewIdKey);
        Long viewId = IDUtils.toLong(viewIdStr);
        if(IDUtils.isEmptyLong(viewId)){
            viewId = viewMap.getOrDefault(dimNumber,0L);
        }
        return viewId;
    }

}
