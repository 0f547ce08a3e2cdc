/*
 * Replays the failed rule calculations recorded for a model. Records are read in id order, and
 * each record's rule is looked up among the enabled rules of its dataset's business model. The
 * rule is run again over the stored scope through CalcBizTemplate, and then the record is deleted.
 */
package kd.epm.eb.olap.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.Lists;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.olap.impl.bizrule.RuleCacheService;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import kd.epm.eb.olap.service.biztemplate.CalcBizTemplate;
import kd.epm.eb.olap.service.request.AlgoCalcRequest;
import kd.epm.eb.olap.service.request.Options;

/**
 * Runs again the rule calculations that failed (eb_rulecalcerror: dataset, rule, scope as JSON), and clears each
 * record once it has been run.
 */
public class RuleRetryService {

    private static final Log log = LogFactory.getLog(RuleRetryService.class);

    private static final RuleRetryService instance = new RuleRetryService();

    public static RuleRetryService getInstance() {
        return instance;
    }

    public void retryErrorCalc(Long modelId, IModelCacheHelper modelCache) {
        // Each row becomes [id, dataset, rule, scope JSON], and the indexes below depend on that
        // order.
        List<Object[]> errors = DB.query(DBRoute.basedata, "SELECT id, dataset, rule, scope FROM eb_rulecalcerror WHERE model = ? ORDER BY id",
                new Object[]{modelId}, rs -> {
                    List<Object[]> list = new ArrayList<>(16);
                    while (rs.next()) {
                        list.add(new Object[]{rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4)});
                    }
                    return list;
                });
        for (Object[] error : errors) {
            Long datasetId = (Long) error[1];
            Long ruleId = (Long) error[2];
            Long bizModelId = modelCache.getBusModelByDataSet(datasetId);
            // Only a cached rule with this id and status TRUE is retried; a deleted or disabled
            // rule yields null.
            RuleDto rule = RuleCacheService.getInstance().listRuleFromLocalCache(bizModelId).getRuleDtoList().stream()
                    .filter(r -> r.getId().equals(ruleId) && Boolean.TRUE.equals(r.getStatus())).findFirst().orElse(null);
            if (rule != null) {
                log.info("retry rule calculation " + rule.getNumber() + " on dataset " + datasetId);
                Map<String, Set<String>> scope = RuleCacheService.parseMembers((String) error[3]);
                AlgoCalcRequest request = new AlgoCalcRequest(modelId, datasetId, modelCache.getViewsByDataSet(datasetId), scope,
                        Lists.newArrayList(rule), new Options());
                // Change data is not requested, so the result is an empty list and is ignored.
                CalcBizTemplate.newInstance().doService(request);
            }
            // Runs whether or not the rule was found, so records of missing rules are dropped too.
            // If doService throws, the loop ends, and this record and the later ones stay for the
            // next call.
            DB.update(DBRoute.basedata, "DELETE FROM eb_rulecalcerror WHERE id = ?", new Object[]{error[0]});
        }
    }
}
