// Stand-in for the platform's kd.bos.servicehelper.permission.PermissionServiceHelper: function permissions answered from the grants table t_perm_grant.
package kd.bos.servicehelper.permission;

import kd.bos.db.DB;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /** 1 when the user holds the permission item on the entity of the app, else 0. */
    public static int checkFunctionPermission(long userId, String appId, String entityNum, String permItemId) {
        boolean granted = DB.query(null,
                "select 1 from t_perm_grant where userid = ? and appid = ? and entity = ? and permitem = ?",
                new Object[]{userId, appId, entityNum, permItemId}, rs -> rs.next());
        return granted ? 1 : 0;
    }
}
