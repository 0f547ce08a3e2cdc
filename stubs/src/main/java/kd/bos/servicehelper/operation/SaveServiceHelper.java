// Stand-in for the platform's kd.bos.servicehelper.operation.SaveServiceHelper: writes entity rows (insert or update by key) to their table.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.EntitySql;

public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    public static DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            String pkField = EntitySql.pk(row.getEntityName());
            Object pk = row.get(pkField);
            if (pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L)) {
                row.set(pkField, DB.genGlobalLongId());
            }
            List<String> cols = new ArrayList<>();
            List<Object> params = new ArrayList<>();
            for (String col : EntitySql.writableColumns(row.getEntityName())) {
                if (!row.containsProperty(col) || row.get(col) instanceof DynamicObjectCollection) {
                    continue;
                }
                Object v = row.get(col);
                cols.add(col);
                params.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
            String marks = String.join(",", java.util.Collections.nCopies(cols.size(), "?"));
            DB.execute(null, "MERGE INTO " + row.getEntityName() + " (" + String.join(",", cols) + ") KEY (" + pkField
                    + ") VALUES (" + marks + ")", params.toArray());
        }
        return rows;
    }
}
