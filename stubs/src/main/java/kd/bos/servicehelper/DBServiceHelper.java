// Stand-in for the platform's kd.bos.servicehelper.DBServiceHelper: new ids, through the DB stand-in.
package kd.bos.servicehelper;

import kd.bos.db.DB;

public final class DBServiceHelper {

    private DBServiceHelper() {
    }

    public static long genGlobalLongId() {
        return DB.genGlobalLongId();
    }

    public static String genStringId() {
        return DB.genStringId();
    }
}
