package kd.epm.eb.olap.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Triple;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.utils.MapUtils;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;

/**
 * Splits a large calculation scope into pages of member relations.
 */
public class PageUtil {

    public static final int PAGE_SIZE = 10000;

    /**
     * The member relations of a rule over a scope: one row per combination of the scope's members on the
     * dimensions the rule writes, the given page of them (from 1, PAGE_SIZE rows each). Returns the scope
     * narrowed to the members of the page, the relation dimensions, and the rows headed by the dimensions'
     * short numbers. An empty page gives an empty scope.
     */
    public static Triple<Map<String, Set<String>>, List<String>, List<String[]>> getOlapRelationPage(
            Map<String, Set<String>> scope, RuleDto ruleDto, IModelCacheHelper modelCache, int page) {
        List<String> relDims = new ArrayList<>(8);
        // Relation dimensions follow the scope's key order, not the rule's.
        for (String dim : scope.keySet()) {
            if (ruleDto.getLeftMembers() != null && ruleDto.getLeftMembers().containsKey(dim)) {
                relDims.add(dim);
            }
        }
        List<String[]> rows = new ArrayList<>(16);
        if (relDims.isEmpty()) {
            // With no relation dimension every page number returns the same full scope, so a
            // caller paging until it gets an empty scope would never stop.
            return Triple.of(scope, relDims, rows);
        }
        // Worked in long so that large pages do not overflow: page 300000 gives 2,999,990,000,
        // past the int range. A page of 0 or less gives to ≤ 0, hence no rows.
        long from = (long) (page - 1) * PAGE_SIZE;
        long to = from + PAGE_SIZE;
        long index = 0;
        int[] pos = new int[relDims.size()];
        List<List<String>> members = new ArrayList<>(relDims.size());
        for (String dim : relDims) {
            // Rows follow each scope set's iteration order, so pages only line up across calls if
            // that order stays the same.
            members.add(new ArrayList<>(scope.get(dim)));
        }
        // An empty member set on any relation dimension means no combinations, so no rows and an
        // empty scope.
        boolean done = members.stream().anyMatch(List::isEmpty);
        // Earlier pages are walked without being kept, so the cost grows with the page number.
        while (!done && index < to) {
            if (index >= from) {
                String[] row = new String[pos.length];
                for (int i = 0; i < pos.length; i++) {
                    row[i] = members.get(i).get(pos[i]);
                }
                rows.add(row);
            }
            index++;
            int i = pos.length - 1;
            // Odometer step: bump the last position and carry leftwards while a dimension wraps to
            // 0.
            while (i >= 0 && ++pos[i] == members.get(i).size()) {
                pos[i] = 0;
                i--;
            }
            // Done once the first dimension wraps, meaning every combination has been visited.
            done = i < 0;
        }
        if (rows.isEmpty()) {
            return Triple.of(new LinkedHashMap<>(0), relDims, rows);
        }
        // A copy of the scope, whose relation dimensions are then overwritten by what
        // MapUtils.relRowToMap builds from the page rows.
        Map<String, Set<String>> pageScope = new LinkedHashMap<>(scope);
        pageScope.putAll(MapUtils.relRowToMap(rows, relDims));
        // The header row goes in only after pageScope is built, so it is not read as a member row.
        // A full page therefore returns PAGE_SIZE + 1 rows.
        rows.add(0, relDims.stream().map(dim -> modelCache.getDimension(dim).getShortNumber()).toArray(String[]::new));
        return Triple.of(pageScope, relDims, rows);
    }
}
