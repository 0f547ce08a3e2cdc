/*
 * Base for budget form plugins: subclasses supply the current model, while the app id lookup and
 * the permission check are shared.
 */
package kd.epm.eb.formplugin;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 预算表单插件基类
 */
public abstract class AbstractFormPlugin extends kd.bos.form.plugin.AbstractFormPlugin {

    /**
     * 预算应用
     */
    public static final String EB_APP_ID = "eb";

    /**
     * 当前模型
     */
    public abstract Long getModelId();

    /**
     * 表单所属应用：表单参数 bizAppId，未传时为预算应用
     */
    public String getBizAppId() {
        // A missing or empty bizAppId custom parameter falls back to EB_APP_ID.
        String appId = getView().getFormShowParameter().getCustomParam("bizAppId");
        return appId == null || appId.isEmpty() ? EB_APP_ID : appId;
    }

    /**
     * 用户对应用下实体的权限项是否有权：1 有权，0 无权
     */
    public int checkItemPermission(Long userId, Long modelId, String appId, String entityId, String pointId) {
        // Delegates to the platform function permission check for user, app, entity and permission
        // item.
        return PermissionServiceHelper.checkFunctionPermission(userId, appId, entityId, pointId);
    }
}
