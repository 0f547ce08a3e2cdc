package kd.epm.eb.olap.impl.execute.face;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.olap.impl.execute.RuleEnlargeEvaluator;
import kd.epm.eb.olap.impl.execute.impl.CheckEnvironment;
import kd.epm.eb.olap.impl.execute.impl.Environment;
import kd.epm.eb.olap.impl.execute.impl.Evaluator;
import kd.epm.eb.olap.impl.execute.impl.expr.panel.ExprPanel;
import kd.epm.eb.olap.impl.execute.impl.expr.panel.PanelEnvironment;

/**
 * A node of a parsed rule expression.
 */
public interface IExpress {

    /**
     * A leaf expression may return an empty list. SetFun.checkRuleEnlarge walks this list.
     */
    List<IExpress> getChildren();

    String toMdx(Environment env);

    List<ExprPanel> toPanel(PanelEnvironment env);

    /**
     * An unsupported use is reported by throwing, as SiblingFun does through
     * ParseExceptionCatcher.
     */
    void doCheck(CheckEnvironment env);

    /**
     * Members per dimension this expression stands for, starting from the rule's left range.
     */
    Map<String, Set<String>> analyzeRange(Map<String, Set<String>> leftRange, Evaluator evaluator);

    /**
     * Dimensions on which this expression reads beyond the cell it is computed for.
     */
    Set<String> checkRuleEnlarge(RuleEnlargeEvaluator evaluator);
}
