// Stand-in for the rule-calculation engine behind CalcBizTemplate.doService: it logs each rule it is asked to
// run (number, id, dataset, scope), changes no cell and returns no changed cell.
package kd.epm.eb.olap.service.biztemplate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import kd.epm.eb.olap.service.request.AlgoCalcRequest;

public final class AlgoCalcEngine {

    private static final Log log = LogFactory.getLog(AlgoCalcEngine.class);

    private AlgoCalcEngine() {
    }

    public static List<BGCell> calculate(AlgoCalcRequest request) {
        for (RuleDto rule : request.getRules()) {
            log.info("run rule " + rule.getNumber() + " (id " + rule.getId() + ") on dataset " + request.getDatasetId()
                    + " scope " + request.getMemberInfo());
        }
        return new ArrayList<>(0);
    }
}
