package kd.epm.eb.olap.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.permission.IMemberPermCache;
import kd.epm.eb.common.permission.MemberPermCache;
import kd.epm.eb.common.utils.ModelServiceHelper;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import kd.epm.eb.olap.service.request.QueryRequest;

/**
 * Read-permission filters of the current user (member permissions; a model administrator reads everything), and
 * the choice of the rules that meet a request.
 */
public class AlgoCalcUtils {

    /** The member permissions of the current user in the model, or null for a model administrator (every member). */
    public static IMemberPermCache userPerm(Long modelId) {
        // Each call builds a new MemberPermCache. The list variants fetch it once and reuse it for
        // every item.
        Long userId = UserUtils.getUserId();
        if (ModelServiceHelper.isUserHasRootPermByModel(userId, modelId)) {
            return null;
        }
        return new MemberPermCache(modelId, userId);
    }

    /**
     * A null view map gives a null view for every dimension.
     */
    private static Long viewOf(Map<String, Long> viewMap, String dim) {
        return viewMap == null ? null : viewMap.get(dim);
    }

    /**
     * The request narrowed to the members the user may read; null when a dimension keeps no member.
     */
    public static QueryRequest filterPermRead(QueryRequest request, IModelCacheHelper modelCache) {
        return request == null ? null : filterPermRead(request, userPerm(modelCache.getModelobj().getId()));
    }

    /**
     * Changes the given request and returns it. When a dimension keeps no readable member, the
     * method returns null before setMemberInfo, so the request is left unchanged. LinkedHash types
     * keep the order of dimensions and members.
     */
    private static QueryRequest filterPermRead(QueryRequest request, IMemberPermCache perm) {
        if (perm == null) {
            return request;
        }
        Map<String, Set<String>> memberInfo = new LinkedHashMap<>(request.getMemberInfo().size());
        for (Map.Entry<String, Set<String>> entry : request.getMemberInfo().entrySet()) {
            Set<String> readable = new LinkedHashSet<>(entry.getValue().size());
            for (String number : entry.getValue()) {
                if (perm.hasReadPerm(entry.getKey(), number, viewOf(request.getViewMap(), entry.getKey()))) {
                    readable.add(number);
                }
            }
            if (readable.isEmpty()) {
                return null;
            }
            memberInfo.put(entry.getKey(), readable);
        }
        request.setMemberInfo(memberInfo);
        return request;
    }

    /** The requests narrowed to what the user may read, without those that keep nothing. */
    public static List<QueryRequest> filterPermRead(List<QueryRequest> requests, IModelCacheHelper modelCache) {
        IMemberPermCache perm = userPerm(modelCache.getModelobj().getId());
        List<QueryRequest> result = new ArrayList<>(requests.size());
        // Null requests and requests with a dimension left empty are dropped. The rest keep their
        // order.
        for (QueryRequest request : requests) {
            QueryRequest req = request == null ? null : filterPermRead(request, perm);
            if (req != null) {
                result.add(req);
            }
        }
        return result;
    }

    /**
     * Query rows (value, then one member per dimension in the order of dims) the user may read on every dimension.
     */
    public static List<Object[]> filterPermRead(List<Object[]> cells, List<String> dims, Long datasetId,
                                                Map<String, Long> viewMap, IModelCacheHelper modelCache) {
        IMemberPermCache perm = userPerm(modelCache.getModelobj().getId());
        if (perm == null) {
            return cells;
        }
        List<Object[]> result = new ArrayList<>(cells.size());
        for (Object[] cell : cells) {
            boolean readable = true;
            // Column 0 holds the value, so dimension i is read from column i + 1. The loop stops
            // at the first dimension that cannot be read.
            for (int i = 0; i < dims.size() && readable; i++) {
                readable = perm.hasReadPerm(dims.get(i), (String) cell[i + 1], viewOf(viewMap, dims.get(i)));
            }
            if (readable) {
                result.add(cell);
            }
        }
        return result;
    }

    /** The cells the user may read on every dimension. */
    public static List<BGCell> filterPermRead(List<BGCell> cells, Long datasetId, Map<String, Long> viewMap,
                                              IModelCacheHelper modelCache) {
        IMemberPermCache perm = userPerm(modelCache.getModelobj().getId());
        if (perm == null) {
            return cells;
        }
        List<BGCell> result = new ArrayList<>(cells.size());
        for (BGCell cell : cells) {
            // Every entry of the cell's member map is checked. One unreadable member drops the
            // whole cell.
            boolean readable = cell.getMemberMap().entrySet().stream()
                    .allMatch(e -> perm.hasReadPerm(e.getKey(), e.getValue(), viewOf(viewMap, e.getKey())));
            if (readable) {
                result.add(cell);
            }
        }
        return result;
    }

    /**
     * The rules whose left side meets the request: on each dimension both name, they share a member. The
     * request's members are taken as the feature says (NOTLEAF: all of them).
     */
    public static List<RuleDto> filterRuleByScope(Map<String, Set<String>> memberInfo, List<RuleDto> rules, LeafFeature feature) {
        List<RuleDto> result = new ArrayList<>(rules.size());
        for (RuleDto rule : rules) {
            boolean meets = true;
            Map<String, Set<String>> left = rule.getLeftMembers();
            // A rule counts as meeting the request when it has no left side, when the request does
            // not name a dimension, or when the rule's set for it is empty. For example, left
            // Entity {E1, E2} meets request Entity {E2, E3}, but not request Entity {E3}.
            if (left != null) {
                for (Map.Entry<String, Set<String>> entry : left.entrySet()) {
                    Collection<String> requested = memberInfo.get(entry.getKey());
                    if (requested != null && entry.getValue() != null && !entry.getValue().isEmpty()
                            && entry.getValue().stream().noneMatch(requested::contains)) {
                        meets = false;
                        break;
                    }
                }
            }
            if (meets) {
                result.add(rule);
            }
        }
        return result;
    }
}
