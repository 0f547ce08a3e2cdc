/*
 * Represents one fixed member of a dimension inside a rule expression. It renders as an MDX member
 * reference and as one editable member panel for the rule editor. It is checked against the
 * current dataset and model, and it narrows the analysed range of its dimension to just that
 * member. It has no child expressions, so tree walks stop here.
 */
package kd.epm.eb.olap.impl.execute.impl.expr.expr;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.olap.impl.execute.RuleEnlargeEvaluator;
import kd.epm.eb.olap.impl.execute.face.IExpress;
import kd.epm.eb.olap.impl.execute.impl.CheckEnvironment;
import kd.epm.eb.olap.impl.execute.impl.Environment;
import kd.epm.eb.olap.impl.execute.impl.Evaluator;
import kd.epm.eb.olap.impl.execute.impl.ParseExceptionCatcher;
import kd.epm.eb.olap.impl.execute.impl.expr.panel.ExprPanel;
import kd.epm.eb.olap.impl.execute.impl.expr.panel.ExprPanelType;
import kd.epm.eb.olap.impl.execute.impl.expr.panel.PanelEnvironment;

/**
 * One member of a dimension.
 */
public class SingleMemberExpr extends SetFun {

    /**
     * Held as the member number, not a Member object; the model cache is looked up again wherever
     * the member is needed.
     */
    private String memberNumber;

    public SingleMemberExpr(String memberNumber) {
        this.memberNumber = memberNumber;
    }

    @Override
    public List<IExpress> getChildren() {
        // A leaf of the expression tree, so callers that walk the children end here.
        return Collections.emptyList();
    }

    @Override
    public String toMdx(Environment env) {
        // The dimension comes from getDimNumber(); for example, dimension Entity and member E01
        // give [Entity].[E01].
        return "[" + getDimNumber() + "].[" + memberNumber + "]";
    }

    @Override
    public List<ExprPanel> toPanel(PanelEnvironment env) {
        // getFunKey() + 0 is string concatenation, so the panel key is the function key with "0"
        // appended, matching the seq 0 set below.
        ExprPanel panel = new ExprPanel(getFunKey() + 0, ExprPanelType.Member, true);
        Member member = env.getModelCache().getMember(getDimNumber(), null, memberNumber);
        // When the model cache has no such member, the number itself is shown; the panel value is
        // always the number.
        panel.addShowStringAndValue(member == null ? memberNumber : member.getName(), memberNumber);
        panel.addBackStageKeyAndSeq(getFunKey(), 0);
        return Lists.newArrayList(panel);
    }

    @Override
    public void doCheck(CheckEnvironment env) {
        // The dimension check runs first, so a dimension outside the dataset is reported as that
        // rather than as an unknown member.
        if (!env.getCurrentDataSetDimSet().contains(getDimNumber())) {
            ParseExceptionCatcher.throwDimensionNotInDatasetException();
        }
        if (env.getModelCache().getMember(getDimNumber(), null, memberNumber) == null) {
            ParseExceptionCatcher.throwMemberException(getDimNumber(), memberNumber);
        }
    }

    @Override
    public Map<String, Set<String>> analyzeRange(Map<String, Set<String>> leftRange, Evaluator evaluator) {
        // Works on the map getNewLeftRange returns and replaces this dimension's members with this
        // one alone; for example, {Entity:[E01,E02]} becomes {Entity:[E03]} for member E03.
        Map<String, Set<String>> range = getNewLeftRange(leftRange);
        range.put(getDimNumber(), Sets.newLinkedHashSet(Collections.singleton(memberNumber)));
        return range;
    }

    /**
     * A fixed member reads its dimension outside the cell computed.
     */
    @Override
    public Set<String> checkRuleEnlarge(RuleEnlargeEvaluator evaluator) {
        return Sets.newHashSet(getDimNumber());
    }
}
