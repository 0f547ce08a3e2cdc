package kd.epm.eb.common.utils;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class ModelServiceHelper {

    /** Whether the user administers the model (eb_modeladmin), and so holds every permission in it. */
    public static boolean isUserHasRootPermByModel(Long userId, Long modelId) {
        // A null id answers false without querying.
        if (userId == null || modelId == null) {
            return false;
        }
        // COUNT always yields one row; any admin row for the pair grants root.
        return DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM eb_modeladmin WHERE model = ? AND userid = ?",
                new Object[]{modelId, userId}, rs -> rs.next() && rs.getLong(1) > 0);
    }
}
