/*
 * Reads boolean switches stored on a template record in eb_templateentity, one field per method,
 * by querying a single row by id. Each method returns a fixed default when the id fails its check
 * or no row matches. Rule running, virtual mode and sync calculation default to true, while
 * examining defaults to false.
 */
package kd.epm.eb.olap.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.IDUtils;

public class TemplateParamUtils {

    /**
     * Each constant serves both as the selected field and as the property read from the result, so
     * the two always match.
     */
    public final static String runrulewhenopen = "runrulewhenopen";
    public final static String runexaminewhenopen = "runexaminewhenopen";

    public final static String virtualModeSwitch = "virtualmodeswitch";

    /**
     * A null, zero or negative id returns true without querying, so id 0 gives true.
     */
    public static boolean getRunRuleBoolean(Long templateIdLong) {
        if(templateIdLong == null || templateIdLong <= 0)
        {
            return true;
        }
        QFilter qFilter = new QFilter("id","=",templateIdLong);
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("eb_templateentity", TemplateParamUtils.runrulewhenopen, new QFilter[]{qFilter});
        if(dynamicObject == null){return true;}
        return dynamicObject.getBoolean(TemplateParamUtils.runrulewhenopen);
    }

    /**
     * Unlike the rule switch, this one defaults to false, so a null id or a missing row gives
     * false.
     */
    public static boolean getRunExamineBoolean(Long templateIdLong) {
        if(templateIdLong == null || templateIdLong <= 0)
        {
            return false;
        }
        QFilter qFilter = new QFilter("id","=",templateIdLong);
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("eb_templateentity", TemplateParamUtils.runexaminewhenopen, new QFilter[]{qFilter});
        if(dynamicObject == null){return false;}
        return dynamicObject.getBoolean(TemplateParamUtils.runexaminewhenopen);
    }

    /**
     * The id check goes through IDUtils.isNull instead of the null-or-non-positive test used by
     * the other methods.
     */
    public static boolean getVirtualModeSwitch(Long templateIdLong) {
        if(IDUtils.isNull(templateIdLong))
        {
            return true;
        }
        QFilter qFilter = new QFilter("id","=",templateIdLong);
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("eb_templateentity", TemplateParamUtils.virtualModeSwitch, new QFilter[]{qFilter});
        if(dynamicObject == null){return true;}
        return dynamicObject.getBoolean(TemplateParamUtils.virtualModeSwitch);
    }

    public static boolean getSyncCalcRule(Long templateIdLong) {
        if(templateIdLong == null || templateIdLong <= 0)
        {
            return true;
        }
        QFilter qFilter = new QFilter("id","=",templateIdLong);
        // The field name is a literal here, so the select and the getBoolean key must be kept
        // identical by hand.
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("eb_templateentity", "synccalcrule", new QFilter[]{qFilter});
        if(dynamicObject == null){return true;}
        return dynamicObject.getBoolean("synccalcrule");
    }

}
