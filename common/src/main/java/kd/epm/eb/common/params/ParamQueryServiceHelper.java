package kd.epm.eb.common.params;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Reads the parameters of a model (eb_modelparam: model, number, paramvalue).
 */
public class ParamQueryServiceHelper {

    public static String getString(Long modelId, ParamEnum param) {
        // A null model returns null without querying, which getBoolean reads as off.
        if (modelId == null) {
            return null;
        }
        // Only the first matching row is read; no row gives null.
        return DB.query(DBRoute.basedata, "SELECT paramvalue FROM eb_modelparam WHERE model = ? AND number = ?",
                new Object[]{modelId, param.getNumber()}, rs -> rs.next() ? rs.getString(1) : null);
    }

    /** A parameter is on when its value is "1" or "true"; a missing parameter is off. */
    public static boolean getBoolean(Long modelId, ParamEnum param) {
        String value = getString(modelId, param);
        return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
    }
}
