// Stand-in for the platform's kd.bos.dataentity.entity.DynamicObject: a row of an entity (table) as named values; a reference field holds the other row's id.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonValue;

import kd.bos.orm.query.EntitySql;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    private String key(String name) {
        if (values.containsKey(name)) {
            return name;
        }
        for (String k : values.keySet()) {
            if (k.equalsIgnoreCase(name)) {
                return k;
            }
        }
        return name;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(key(name));
    }

    public Object get(String name) {
        return values.get(key(name));
    }

    public void set(String name, Object value) {
        values.put(key(name), value);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    private static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    public long getLong(String name) {
        Object v = plain(get(name));
        if (v == null || "".equals(v)) {
            return 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
    }

    public int getInt(String name) {
        Object v = plain(get(name));
        if (v == null || "".equals(v)) {
            return 0;
        }
        return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    /** The referenced row: kept as given, or loaded from the table the field's FOREIGN KEY names. */
    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        String[] ref = EntitySql.ref(entityName, name);
        if (ref == null) {
            throw new IllegalArgumentException(name + " of " + entityName + " is no reference field");
        }
        return BusinessDataServiceHelper.loadSingle(v, ref[0]);
    }

    public Object getPkValue() {
        if (containsProperty("id")) {
            return get("id");
        }
        return get(EntitySql.pk(entityName));
    }

    @JsonValue
    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
