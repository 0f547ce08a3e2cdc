package kd.epm.eb.olap.impl.bizrule;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * The business rules bound to report templates (eb_ruletemplate).
 */
public class RuleService {

    private static final RuleService instance = new RuleService();

    public static RuleService getInstance() {
        return instance;
    }

    /** Ids of the rules bound directly to the template. */
    public Set<Long> getDirectRuleByTempId(long templateId) {
        // Rows are read in id order and duplicates are dropped, keeping first-seen order. A
        // template with no bindings gives an empty set.
        return DB.query(DBRoute.basedata, "SELECT rule FROM eb_ruletemplate WHERE template = ? ORDER BY id",
                new Object[]{templateId}, rs -> {
                    Set<Long> ids = new LinkedHashSet<>(16);
                    while (rs.next()) {
                        ids.add(rs.getLong(1));
                    }
                    return ids;
                });
    }
}
