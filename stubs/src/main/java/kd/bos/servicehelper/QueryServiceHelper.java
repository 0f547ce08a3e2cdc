// Stand-in for the platform's kd.bos.servicehelper.QueryServiceHelper: flat queries of an entity's table (select "a,b,c.d [alias]", filters, order by).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.EntitySql;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        EntitySql q = new EntitySql(entityName);
        List<Object> params = new ArrayList<>();
        String sql = q.select(selectFields, filters, orderBys, params);
        return DB.query(null, sql, params.toArray(), rs -> {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            while (rs.next()) {
                DynamicObject row = new DynamicObject(entityName);
                for (int i = 0; i < q.getSelectKeys().size(); i++) {
                    row.set(q.getSelectKeys().get(i), rs.getObject(i + 1));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        EntitySql q = new EntitySql(entityName);
        List<Object> params = new ArrayList<>();
        String sql = q.select(selectFields, filters, orderBys, params);
        return DB.queryDataSet(algoKey, null, sql, params.toArray());
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        EntitySql q = new EntitySql(entityName);
        List<Object> params = new ArrayList<>();
        String where = q.where(filters, params);
        return DB.query(null, "SELECT 1" + q.from() + where + " FETCH FIRST 1 ROWS ONLY", params.toArray(), rs -> rs.next());
    }
}
