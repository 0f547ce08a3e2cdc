package kd.epm.eb.common.utils;

import java.math.BigInteger;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapUtils {

    /**
     * Adds the members of each dimension of source to the same dimension of target (copied sets, so
     * target never shares a set with source).
     */
    public static void mergeMap(Map<String, Set<String>> source, Map<String, Set<String>> target) {
        if (source == null || target == null) {
            return;
        }
        for (Map.Entry<String, Set<String>> entry : source.entrySet()) {
            // The dimension key is added even when its source set is null, as an empty set.
            Set<String> members = target.computeIfAbsent(entry.getKey(), k -> new LinkedHashSet<>());
            if (entry.getValue() != null) {
                members.addAll(entry.getValue());
            }
        }
    }

    /**
     * Size of the cartesian product of the member sets, that is the number of cells the scope holds.
     */
    public static BigInteger calcDescartes(Map<String, ? extends Collection<String>> scope) {
        if (scope == null || scope.isEmpty()) {
            // An empty scope gives 0 cells, not the empty product 1.
            return BigInteger.ZERO;
        }
        BigInteger sum = BigInteger.ONE;
        for (Collection<String> members : scope.values()) {
            // A null or empty member set makes the whole product 0. BigInteger avoids long
            // overflow, e.g. four dims of 100,000 members make 1e20.
            sum = sum.multiply(BigInteger.valueOf(members == null ? 0 : members.size()));
        }
        return sum;
    }

    /**
     * Turns member-relation rows (one member per dimension, in the order of dims) into the member
     * set of each dimension.
     */
    public static Map<String, Set<String>> relRowToMap(List<String[]> rows, List<String> dims) {
        Map<String, Set<String>> map = new LinkedHashMap<>(dims.size());
        for (String dim : dims) {
            map.put(dim, new LinkedHashSet<>());
        }
        for (String[] row : rows) {
            // Short rows leave later dimensions unfilled, cells beyond dims are ignored, and
            // repeated members collapse in the set.
            for (int i = 0; i < dims.size() && i < row.length; i++) {
                map.get(dims.get(i)).add(row[i]);
            }
        }
        return map;
    }
}
