/*
 * After members of a dimension change, writes a newly generated id as the permission version under
 * "epm:dimMembPermVer:" plus model "!" dimension, replacing any earlier value. Each dimension of a
 * model keeps its own version, and the view id and source appear only in the log line.
 */
package kd.epm.eb.common.cache;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DBServiceHelper;
import kd.epm.eb.common.utils.cache.Cache;

/**
 * 维度成员权限版本：成员变动后换新版本，权限缓存按版本失效
 */
public class DimMembPermVerHelper {

    private static final Log log = LogFactory.getLog(DimMembPermVerHelper.class);

    private static final String PERM_VER_KEY = "epm:dimMembPermVer:";

    public static void updateVer4MembChanged(Long viewId, Long modelId, Long dimensionId, String source) {
        String version = DBServiceHelper.genStringId();
        Cache.get().set(PERM_VER_KEY + modelId + "!" + dimensionId, version);
        log.info("updateVer4MembChanged " + source + " model=" + modelId + " dimension=" + dimensionId + " view=" + viewId + " version=" + version);
    }
}
