package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * Runs a query whose "in" list holds a fixed number of parameters, once per batch of values.
 */
public class SqlBatchUtils {

    /** "?,?,...,?" with n parameters. */
    public static String getBatchParamsSql(int n) {
        return String.join(",", Collections.nCopies(n, "?"));
    }

    /**
     * Splits the values into batches of as many as the sql has parameters (the last batch padded
     * with nulls, which match nothing) and returns the rows of all batches, keyed by lower-case
     * column label.
     */
    public static List<Map<String, Object>> batchQuery(String sql, List<Object> params) {
        // Rows of every batch append in batch order.
        List<Map<String, Object>> result = new ArrayList<>();
        if (params == null || params.isEmpty()) {
            return result;
        }
        // Batch size is the count of "?" in the sql, so the sql must hold no other placeholders.
        int n = (int) sql.chars().filter(c -> c == '?').count();
        for (int from = 0; from < params.size(); from += n) {
            Object[] batch = new Object[n];
            // Five values with two parameters run three queries: [a,b], [c,d], [e,null].
            List<Object> part = params.subList(from, Math.min(from + n, params.size()));
            System.arraycopy(part.toArray(), 0, batch, 0, part.size());
            DB.query(BgBaseConstant.epm, sql, batch, rs -> {
                int cols = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= cols; i++) {
                        // Labels are lower-cased, so with a duplicate label the last column's
                        // value wins.
                        row.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), rs.getObject(i));
                    }
                    result.add(row);
                }
                return null;
            });
        }
        return result;
    }
}
