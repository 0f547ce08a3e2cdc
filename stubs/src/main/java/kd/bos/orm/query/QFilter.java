// Stand-in for the platform's kd.bos.orm.query.QFilter: a condition on an entity field (paths like dimension.number join through reference columns), chained with and/or.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Nest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Nest("AND", filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Nest("OR", filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public List<Nest> getNests() {
        return nests;
    }

    /** SQL of this filter and its chain, left to right, each step in parentheses; values go to params. */
    public String toSql(EntitySql query, List<Object> params) {
        String sql = "(" + ownSql(query, params) + ")";
        for (Nest nest : nests) {
            sql = "(" + sql + " " + nest.op + " " + nest.filter.toSql(query, params) + ")";
        }
        return sql;
    }

    private String ownSql(EntitySql query, List<Object> params) {
        String col = query.column(property);
        String op = cp.trim().toLowerCase(Locale.ROOT);
        switch (op) {
            case "in":
            case "not in": {
                List<Object> values = toList(value);
                if (values.isEmpty()) {
                    return "in".equals(op) ? "1=0" : "1=1";
                }
                StringBuilder sb = new StringBuilder(col).append(' ').append(op).append(" (");
                for (int i = 0; i < values.size(); i++) {
                    sb.append(i == 0 ? "?" : ",?");
                    params.add(plain(values.get(i)));
                }
                return sb.append(')').toString();
            }
            case "is null":
            case "is not null":
                return col + " " + op;
            case "=":
            case "!=":
            case "<>":
                if (value == null) {
                    return col + ("=".equals(op) ? " is null" : " is not null");
                }
                params.add(plain(value));
                return col + " " + ("!=".equals(op) ? "<>" : op) + " ?";
            case ">":
            case ">=":
            case "<":
            case "<=":
            case "like":
            case "not like":
                params.add(plain(value));
                return col + " " + op + " ?";
            default:
                throw new IllegalArgumentException("unsupported QFilter operator: " + cp);
        }
    }

    private static List<Object> toList(Object value) {
        if (value == null) {
            return new ArrayList<>();
        }
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return new ArrayList<>(Arrays.asList((Object[]) value));
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        List<Object> list = new ArrayList<>();
        list.add(value);
        return list;
    }

    private static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(property).append(' ').append(cp).append(' ').append(value).append(')');
        for (Nest nest : nests) {
            sb.insert(0, "(").append(' ').append(nest.op).append(' ').append(nest.filter).append(')');
        }
        return sb.toString();
    }

    public static class Nest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        Nest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
