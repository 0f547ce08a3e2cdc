// Stand-in for the OLAP server: stores and reads cells by dataset and member combination, in its own table
// t_olap_cell (fdatasetid, fmembers "Dim:Member;Dim:Member;...", fvalue), which a seed can fill. It keeps
// each cell as given (no roll-up of parents, no dynamic calculation).
package kd.epm.eb.common.olapdao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public final class OlapServer {

    private static final DBRoute ROUTE = DBRoute.of("olap");

    private OlapServer() {
    }

    /** The stored cells of the dataset whose member on each dimension of the scope is one of the scope's. */
    public static List<BGCell> read(Long datasetId, Map<String, ? extends Collection<String>> scope) {
        List<BGCell> result = new ArrayList<>(16);
        for (Object[] row : rows(datasetId)) {
            Map<String, String> members = parse((String) row[1]);
            boolean match = true;
            for (Map.Entry<String, ? extends Collection<String>> entry : scope.entrySet()) {
                if (!entry.getValue().contains(members.get(entry.getKey()))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                result.add(new BGCell(members, toValue((String) row[2])));
            }
        }
        return result;
    }

    /** Stores the cells of the dataset: a cell replaces the stored one of the same members; a null value deletes it. */
    public static void write(Long datasetId, List<BGCell> cells) {
        Map<Map<String, String>, Long> ids = new java.util.HashMap<>(16);
        for (Object[] row : rows(datasetId)) {
            ids.put(parse((String) row[1]), (Long) row[0]);
        }
        for (BGCell cell : cells) {
            Long id = ids.get(cell.getMemberMap());
            Object value = cell.getValue();
            String text = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value == null ? null : value.toString();
            if (id != null && text == null) {
                DB.update(ROUTE, "DELETE FROM t_olap_cell WHERE fid = ?", new Object[]{id});
            } else if (id != null) {
                DB.update(ROUTE, "UPDATE t_olap_cell SET fvalue = ? WHERE fid = ?", new Object[]{text, id});
            } else if (text != null) {
                StringBuilder key = new StringBuilder();
                cell.getMemberMap().forEach((dim, member) -> key.append(key.length() > 0 ? ";" : "").append(dim).append(':').append(member));
                id = DB.genGlobalLongId();
                DB.update(ROUTE, "INSERT INTO t_olap_cell (fid, fdatasetid, fmembers, fvalue) VALUES (?, ?, ?, ?)",
                        new Object[]{id, datasetId, key.toString(), text});
                ids.put(cell.getMemberMap(), id);
            }
        }
    }

    private static List<Object[]> rows(Long datasetId) {
        return DB.query(ROUTE, "SELECT fid, fmembers, fvalue FROM t_olap_cell WHERE fdatasetid = ? ORDER BY fid",
                new Object[]{datasetId}, rs -> {
                    List<Object[]> list = new ArrayList<>(16);
                    while (rs.next()) {
                        list.add(new Object[]{rs.getLong(1), rs.getString(2), rs.getString(3)});
                    }
                    return list;
                });
    }

    private static Map<String, String> parse(String members) {
        Map<String, String> map = new LinkedHashMap<>(16);
        for (String pair : members.split(";")) {
            int at = pair.indexOf(':');
            if (at > 0) {
                map.put(pair.substring(0, at).trim(), pair.substring(at + 1).trim());
            }
        }
        return map;
    }

    /** A stored text that reads as a number is a number cell, any other a text cell. */
    private static Object toValue(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return text;
        }
    }
}
