package kd.epm.eb.olap.service.biztemplate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.olap.service.request.AlgoCalcRequest;

/**
 * Runs the rules of a calculation request over its scope through the rule-calculation engine, and gives back
 * the cells the rules changed when asked to.
 */
public class CalcBizTemplate {

    private static final Log log = LogFactory.getLog(CalcBizTemplate.class);

    private boolean returnChangeData;

    public static CalcBizTemplate newInstance() {
        return new CalcBizTemplate();
    }

    public void setReturnChangeData(boolean returnChangeData) {
        this.returnChangeData = returnChangeData;
    }

    /**
     * Returns an empty list, never null. With no rules or no scope the engine is not called at
     * all.
     */
    public List<BGCell> doService(AlgoCalcRequest request) {
        if (request.getRules() == null || request.getRules().isEmpty() || request.getMemberInfo() == null
                || request.getMemberInfo().isEmpty()) {
            log.info("CalcBizTemplate: nothing to calculate.");
            return new ArrayList<>(0);
        }
        List<BGCell> changed = AlgoCalcEngine.calculate(request);
        // The engine runs whether or not change data is wanted. Its cells come back only after
        // setReturnChangeData(true), and a null result also gives an empty list.
        return returnChangeData && changed != null ? changed : new ArrayList<>(0);
    }
}
