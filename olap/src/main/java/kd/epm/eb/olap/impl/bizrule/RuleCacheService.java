/*
 * Loads the business rules of one business model from eb_bizrule, in id order, and keeps them in a
 * process-wide map keyed by model id. A model is queried only the first time it is asked for. Each
 * row's left-members JSON is turned into an ordered map of dimension to member sets. The same
 * RuleCache, and so the same list, is handed to every later caller for that model.
 */
package kd.epm.eb.olap.impl.bizrule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;

/**
 * The business rules of each business model (eb_bizrule), loaded once into a local cache. A rule's left members
 * are kept as JSON: {"Account":["A0101"],...}.
 */
public class RuleCacheService {

    /**
     * Eager singleton. The cache below is shared by every caller through getInstance().
     */
    private static final RuleCacheService instance = new RuleCacheService();

    private final Map<Long, RuleCache> localCache = new ConcurrentHashMap<>(16);

    public static RuleCacheService getInstance() {
        return instance;
    }

    /**
     * A null id returns an empty RuleCache that is not stored. computeIfAbsent loads a model at
     * most once; an empty rule list is cached as well. If load throws, nothing is stored and the
     * next call tries again.
     */
    public RuleCache listRuleFromLocalCache(Long bizModelId) {
        if (bizModelId == null) {
            return new RuleCache(Collections.emptyList());
        }
        return localCache.computeIfAbsent(bizModelId, id -> new RuleCache(load(id)));
    }

    private List<RuleDto> load(Long bizModelId) {
        return DB.query(DBRoute.basedata, "SELECT id, number, formula, status, successors, leftmembers FROM eb_bizrule"
                + " WHERE bizmodel = ? ORDER BY id", new Object[]{bizModelId}, rs -> {
            List<RuleDto> rules = new ArrayList<>(16);
            while (rs.next()) {
                rules.add(new RuleDto(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getBoolean(4), rs.getString(5),
                        parseMembers(rs.getString(6))));
            }
            return rules;
        });
    }

    /**
     * Null or blank input gives an empty map. Insertion order of dimensions and members is kept,
     * and duplicates collapse. For example, {"Account":["A01","A01"]} gives Account -> [A01].
     * Every value must be a JSON array.
     */
    public static Map<String, Set<String>> parseMembers(String json) {
        Map<String, Set<String>> members = new LinkedHashMap<>(16);
        if (json == null || json.trim().isEmpty()) {
            return members;
        }
        JSONObject obj = JSON.parseObject(json);
        for (String dim : obj.keySet()) {
            JSONArray array = obj.getJSONArray(dim);
            Set<String> set = new LinkedHashSet<>(16);
            for (int i = 0; i < array.size(); i++) {
                set.add(array.getString(i));
            }
            members.put(dim, set);
        }
        return members;
    }

    /**
     * Wraps the loaded list as it is, without copying.
     */
    public static class RuleCache {
        private final List<RuleDto> ruleDtoList;

        RuleCache(List<RuleDto> ruleDtoList) {
            this.ruleDtoList = ruleDtoList;
        }

        public List<RuleDto> getRuleDtoList() {
            return ruleDtoList;
        }
    }
}
