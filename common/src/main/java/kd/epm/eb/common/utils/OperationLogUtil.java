/*
 * Writes one operation record per call. It first logs the operation at info level, then inserts a
 * row into eb_operationlog with a new global id, the current user and the current time.
 */
package kd.epm.eb.common.utils;

import java.sql.Timestamp;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Writes operation log rows (eb_operationlog) for the current user.
 */
public class OperationLogUtil {

    private static final Log log = LogFactory.getLog(OperationLogUtil.class);

    public static void log(String bizAppId, String bizObjId, String opKey, String opMethod, MultiLangEnumBridge opName,
                           MultiLangEnumBridge opDesc, Long orgId) {
        // When the localized enums are null, the raw opKey and opMethod are stored as the name and
        // description.
        String name = opName == null ? opKey : opName.loadKDString();
        String desc = opDesc == null ? opMethod : opDesc.loadKDString();
        log.info("operation log: " + bizAppId + "/" + bizObjId + " " + opKey + " " + name + ": " + desc);
        // A database failure here reaches the caller after the info line has already been logged.
        DB.update(DBRoute.basedata, "INSERT INTO eb_operationlog (id, bizappid, bizobjid, opkey, opname, opdesc, userid, optime)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{DB.genGlobalLongId(), bizAppId, bizObjId, opKey, name, desc, RequestContext.get().getCurrUserId(),
                        new Timestamp(System.currentTimeMillis())});
    }
}
