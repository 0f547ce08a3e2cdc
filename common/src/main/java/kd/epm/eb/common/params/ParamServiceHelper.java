/*
 * Reads one system parameter by its number from eb_sysparam on the basedata route.
 */
package kd.epm.eb.common.params;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Reads the system parameters (eb_sysparam: number, paramvalue).
 */
public class ParamServiceHelper {

    public static String queryParam(String number, String defaultValue) {
        String value = DB.query(DBRoute.basedata, "SELECT paramvalue FROM eb_sysparam WHERE number = ?",
                new Object[]{number}, rs -> rs.next() ? rs.getString(1) : null);
        // A missing row or a null or blank value returns defaultValue; otherwise the value comes
        // back trimmed, so " 5 " gives "5".
        return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
    }
}
