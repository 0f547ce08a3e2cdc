// Stand-in for the platform's kd.bos.servicehelper.operation.DeleteServiceHelper: deletes the rows of an entity that match the filters.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.orm.query.EntitySql;
import kd.bos.orm.query.QFilter;

public final class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    public static int delete(String entityName, QFilter[] filters) {
        EntitySql q = new EntitySql(entityName);
        List<Object> params = new ArrayList<>();
        String where = q.where(filters, params);
        String pk = EntitySql.pk(entityName);
        return DB.update(null, "DELETE FROM " + q.getTable() + " WHERE " + pk + " IN (SELECT t0." + pk + q.from() + where + ")",
                params.toArray());
    }
}
