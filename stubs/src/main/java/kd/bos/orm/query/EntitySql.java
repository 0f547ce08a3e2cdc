// Stand-in for the platform ORM's SQL building: entity = table, field = column, a reference field joins (LEFT JOIN) to the table its FOREIGN KEY names.
package kd.bos.orm.query;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.DB;

public class EntitySql {

    /** table -> (reference column -> {referenced table, its key column}) */
    private static final Map<String, Map<String, String[]>> REFS = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> COLUMNS = new ConcurrentHashMap<>();
    private static final Map<String, String> PKS = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> GENERATED = new ConcurrentHashMap<>();

    private final String table;
    private final Map<String, String> aliases = new LinkedHashMap<>();
    private final List<String> joins = new ArrayList<>();
    private final List<String> selectKeys = new ArrayList<>();

    public EntitySql(String entity) {
        this.table = entity.trim().toLowerCase(Locale.ROOT);
        aliases.put("", "t0");
    }

    public static void clearMeta() {
        REFS.clear();
        COLUMNS.clear();
        PKS.clear();
        GENERATED.clear();
    }

    private static void loadMeta(String table) {
        DB.withConnection(con -> {
            DatabaseMetaData meta = con.getMetaData();
            Set<String> cols = new LinkedHashSet<>();
            Set<String> generated = new LinkedHashSet<>();
            try (ResultSet rs = meta.getColumns(null, null, table, null)) {
                while (rs.next()) {
                    cols.add(rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT));
                    if ("YES".equals(rs.getString("IS_GENERATEDCOLUMN"))) {
                        generated.add(rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT));
                    }
                }
            }
            if (cols.isEmpty()) {
                throw new IllegalArgumentException("no table for entity " + table);
            }
            Map<String, String[]> refs = new LinkedHashMap<>();
            try (ResultSet rs = meta.getImportedKeys(null, null, table)) {
                while (rs.next()) {
                    refs.put(rs.getString("FKCOLUMN_NAME").toLowerCase(Locale.ROOT),
                            new String[]{rs.getString("PKTABLE_NAME").toLowerCase(Locale.ROOT), rs.getString("PKCOLUMN_NAME").toLowerCase(Locale.ROOT)});
                }
            }
            String pk = cols.contains("id") ? "id" : cols.iterator().next();
            try (ResultSet rs = meta.getPrimaryKeys(null, null, table)) {
                if (rs.next()) {
                    pk = rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT);
                }
            }
            REFS.put(table, refs);
            PKS.put(table, pk);
            GENERATED.put(table, generated);
            COLUMNS.put(table, cols);
            return null;
        });
    }

    public static Set<String> columns(String entity) {
        String t = entity.toLowerCase(Locale.ROOT);
        if (!COLUMNS.containsKey(t)) {
            loadMeta(t);
        }
        return COLUMNS.get(t);
    }

    /** The columns a row may be written to (generated columns left out). */
    public static Set<String> writableColumns(String entity) {
        Set<String> cols = new LinkedHashSet<>(columns(entity));
        cols.removeAll(GENERATED.get(entity.toLowerCase(Locale.ROOT)));
        return cols;
    }

    public static String pk(String entity) {
        columns(entity);
        return PKS.get(entity.toLowerCase(Locale.ROOT));
    }

    /** {referenced table, key column} of a reference field, or null when the field is no reference. */
    public static String[] ref(String entity, String field) {
        columns(entity);
        return REFS.get(entity.toLowerCase(Locale.ROOT)).get(field.toLowerCase(Locale.ROOT));
    }


    /** The SQL column of a field path, adding the joins it needs. */
    public String column(String path) {
        String[] segs = path.trim().toLowerCase(Locale.ROOT).split("\\.");
        String curTable = table;
        String curAlias = "t0";
        String prefix = "";
        for (int i = 0; i < segs.length - 1; i++) {
            String[] ref = ref(curTable, segs[i]);
            if (ref == null) {
                throw new IllegalArgumentException(segs[i] + " of " + curTable + " is no reference field (path " + path + ")");
            }
            prefix = prefix + segs[i] + ".";
            String alias = aliases.get(prefix);
            if (alias == null) {
                alias = "t" + aliases.size();
                aliases.put(prefix, alias);
                joins.add(" LEFT JOIN " + ref[0] + " " + alias + " ON " + alias + "." + ref[1] + " = " + curAlias + "." + segs[i]);
            }
            curTable = ref[0];
            curAlias = alias;
        }
        return curAlias + "." + segs[segs.length - 1];
    }

    /** Builds the select statement; keys of the selected fields (alias, or the field path) are kept in getSelectKeys(). */
    public String select(String selectFields, QFilter[] filters, String orderBys, List<Object> params) {
        StringBuilder cols = new StringBuilder();
        for (String item : selectFields.split(",")) {
            String[] parts = item.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            String key = parts.length >= 3 && "as".equalsIgnoreCase(parts[1]) ? parts[2] : parts.length == 2 ? parts[1] : parts[0];
            if (cols.length() > 0) {
                cols.append(", ");
            }
            cols.append(column(parts[0])).append(" AS \"").append(key).append('"');
            selectKeys.add(key);
        }
        String where = where(filters, params);
        StringBuilder order = new StringBuilder();
        if (orderBys != null && !orderBys.trim().isEmpty()) {
            for (String item : orderBys.split(",")) {
                String[] parts = item.trim().split("\\s+");
                order.append(order.length() == 0 ? " ORDER BY " : ", ").append(column(parts[0]));
                if (parts.length > 1) {
                    order.append(' ').append(parts[1]);
                }
            }
        }
        return "SELECT " + cols + from() + where + order;
    }

    public String where(QFilter[] filters, List<Object> params) {
        StringBuilder where = new StringBuilder();
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    where.append(where.length() == 0 ? " WHERE " : " AND ").append(f.toSql(this, params));
                }
            }
        }
        return where.toString();
    }

    public String from() {
        return " FROM " + table + " t0" + String.join("", joins);
    }

    public List<String> getSelectKeys() {
        return selectKeys;
    }
}
