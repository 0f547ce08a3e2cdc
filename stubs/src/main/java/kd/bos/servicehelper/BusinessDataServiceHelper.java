// Stand-in for the platform's kd.bos.servicehelper.BusinessDataServiceHelper: new and loaded entity rows of the H2 tables.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.EntitySql;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    /** A new row of the entity: each writable column of its table, empty. */
    public static DynamicObject newDynamicObject(String entityName) {
        DynamicObject obj = new DynamicObject(entityName);
        for (String col : EntitySql.writableColumns(entityName)) {
            obj.set(col, null);
        }
        return obj;
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(pk, entityName, String.join(",", EntitySql.columns(entityName)));
    }

    /**
     * Unlike the platform, which loads the whole entity with its entry rows, this reads a single
     * flat row of the entity's own table.
     */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectFields) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        String pkField = EntitySql.pk(entityName);
        return QueryServiceHelper.queryOne(entityName, withPk(pkField, selectFields), new QFilter(pkField, "=", pk).toArray());
    }

    private static String withPk(String pkField, String selectFields) {
        for (String f : selectFields.split(",")) {
            if (f.trim().equalsIgnoreCase(pkField)) {
                return selectFields;
            }
        }
        return pkField + "," + selectFields;
    }
}
