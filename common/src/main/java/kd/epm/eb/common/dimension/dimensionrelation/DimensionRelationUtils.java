package kd.epm.eb.common.dimension.dimensionrelation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * Dimension relations (eb_dimensionrelation): a relation names some dimensions and lists the member
 * combinations of them that may hold data (eb_dimrelationentry, one period or all periods).
 */
public class DimensionRelationUtils {

    /** relation id -> its dimension numbers, then its combinations as "period|m1,m2" */
    private static final Map<Long, List<String>> RELATION_DIMS = new ConcurrentHashMap<>(16);
    /**
     * Filled only by getRelationMap. isValidRelation reads it and never loads, so a relation that
     * was not loaded first is skipped there.
     */
    private static final Map<Long, Set<String>> RELATION_COMBS = new ConcurrentHashMap<>(16);

    /**
     * The enabled relations among the given ids of the model and business model, loaded afresh:
     * dimension number -> ids of the relations it takes part in.
     */
    public static Map<String, Set<String>> getRelationMap(Long modelId, Long bizModelId, List<Long> dimRelList) {
        Map<String, Set<String>> relationMap = new LinkedHashMap<>(16);
        // An empty or null id list returns an empty map without querying and leaves both caches
        // untouched.
        if (dimRelList == null || dimRelList.isEmpty()) {
            return relationMap;
        }
        QFilter filter = new QFilter("model", "=", modelId).and("bizmodel", "=", bizModelId)
                .and("enable", "=", true).and("id", "in", dimRelList);
        Map<Long, Set<String>> combsById = new HashMap<>(16);
        for (DynamicObject row : QueryServiceHelper.query("eb_dimensionrelation", "id,dims", filter.toArray())) {
            Long relId = row.getLong("id");
            // This order is binding: isValidRelation joins a cell's members in this order, so the
            // entry members must be stored in the same order.
            List<String> dims = Arrays.asList(row.getString("dims").split(","));
            // Each loaded relation gets a set even with no entries, so such a relation rejects
            // every combination that covers all its dimensions.
            combsById.put(relId, new HashSet<>(16));
            // Entries are replaced per relation and never removed, so relations that are no longer
            // enabled keep their last loaded state.
            RELATION_DIMS.put(relId, dims);
            for (String dim : dims) {
                relationMap.computeIfAbsent(dim, k -> new HashSet<>(4)).add(String.valueOf(relId));
            }
        }
        if (!combsById.isEmpty()) {
            for (DynamicObject entry : QueryServiceHelper.query("eb_dimrelationentry", "relation,members,period",
                    new QFilter("relation", "in", new ArrayList<>(combsById.keySet())).toArray())) {
                // The relation is always a key here because the query filters on combsById's keys.
                // Period 0 marks a combination valid in all periods.
                combsById.get(entry.getLong("relation")).add(entry.getLong("period") + "|" + entry.getString("members"));
            }
        }
        // Sets are published only after all entries are added, so a reader sees each relation's
        // combinations whole.
        RELATION_COMBS.putAll(combsById);
        return relationMap;
    }

    /**
     * False when some relation of the list has all its dimensions in the member map and the map's
     * members of them are no combination of that relation, in the current period or in all periods.
     */
    public static boolean isValidRelation(IModelCacheHelper modelCache, Long bizModelId, Long currPeriodId,
                                          Map<String, String> dimMemberMap, Map<String, Set<String>> dimRelationMap,
                                          List<Long> dimRelationList) {
        // With no relations in play, every cell is valid.
        if (dimRelationMap == null || dimRelationMap.isEmpty() || dimRelationList == null) {
            return true;
        }
        Set<String> relIds = new HashSet<>(16);
        dimRelationMap.values().forEach(relIds::addAll);
        for (Long relId : dimRelationList) {
            List<String> dims = RELATION_DIMS.get(relId);
            if (dims == null || !relIds.contains(String.valueOf(relId))) {
                continue;
            }
            List<String> members = new ArrayList<>(dims.size());
            for (String dim : dims) {
                String member = dimMemberMap.get(dim);
                // If a dimension of the relation is absent from the cell, the relation does not
                // apply to it.
                if (member == null || member.isEmpty()) {
                    break;
                }
                members.add(member);
            }
            if (members.size() < dims.size()) {
                continue;
            }
            // Example: dims Entity,Account with members E1 and A1 give "E1,A1". It passes if
            // "0|E1,A1" or "<period>|E1,A1" is in the set, and a null period checks 0 twice.
            String comb = String.join(",", members);
            Set<String> combs = RELATION_COMBS.get(relId);
            if (!combs.contains("0|" + comb) && !combs.contains((currPeriodId == null ? 0L : currPeriodId) + "|" + comb)) {
                return false;
            }
        }
        return true;
    }

    private DimensionRelationUtils() {
    }
}
