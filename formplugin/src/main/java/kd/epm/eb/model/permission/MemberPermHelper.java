/*
 * Wraps the model service check of whether a user holds root permission on a model.
 */
package kd.epm.eb.model.permission;

import kd.epm.eb.common.utils.ModelServiceHelper;

/**
 * 成员权限
 */
public class MemberPermHelper {

    /**
     * 用户在模型上是否有根权限（模型管理员）
     */
    public static boolean ifUserHasRootPermByModel(Long userId, Long modelId) {
        return ModelServiceHelper.isUserHasRootPermByModel(userId, modelId);
    }
}
