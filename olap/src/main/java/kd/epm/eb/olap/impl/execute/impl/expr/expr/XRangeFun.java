/*
 * Builds the XRange function, which combines a member set on one dimension with a member set on a
 * second, different dimension. Each child set takes its dimension from this function: the first
 * set takes the main dimension and the second takes dimNumber2. The setters copy these values when
 * they are called. Rendering, panel building, validation, range analysis and rule-enlarge checks
 * all handle the first child before the second. Each child is validated with this function
 * recorded under its dimension and set as the parent expression.
 */
package kd.epm.eb.olap.impl.execute.impl.expr.expr;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.enums.ruleFunctionEnums.RuleFunctionEnum;
import kd.epm.eb.common.rule.edit.ToolEnum;
import kd.epm.eb.olap.impl.execute.RuleEnlargeEvaluator;
import kd.epm.eb.olap.impl.execute.face.IExpress;
import kd.epm.eb.olap.impl.execute.impl.CheckEnvironment;
import kd.epm.eb.olap.impl.execute.impl.Environment;
import kd.epm.eb.olap.impl.execute.impl.Evaluator;
import kd.epm.eb.olap.impl.execute.impl.ParseExceptionCatcher;
import kd.epm.eb.olap.impl.execute.impl.expr.panel.ExprPanel;
import kd.epm.eb.olap.impl.execute.impl.expr.panel.ExprPanelType;
import kd.epm.eb.olap.impl.execute.impl.expr.panel.PanelEnvironment;

import org.apache.commons.collections4.CollectionUtils;

public class XRangeFun extends SetFun {

    /**
     * Member set on this function's main dimension.
     */
    private SetFun setFun;

    /**
     * Member set on the second dimension named by dimNumber2.
     */
    private SetFun setFun2;

    /**
     * Second dimension; doCheck requires it to differ from the main dimension.
     */
    private String dimNumber2;

    @Override
    public List<IExpress> getChildren() {
        return Lists.newArrayList(setFun, setFun2);
    }

    public void setSetFun(SetFun setFun) {
        setFun.setDimNumber(getDimNumber());
        this.setFun = setFun;
    }

    public SetFun getSetFun() {
        return setFun;
    }

    public SetFun getSetFun2() {
        return setFun2;
    }

    /**
     * Reads dimNumber2 at this point, so setDimNumber2 must be called before this setter.
     */
    public void setSetFun2(SetFun setFun2) {
        setFun2.setDimNumber(getDimNumber2());
        this.setFun2 = setFun2;
    }

    public String getDimNumber2() {
        return dimNumber2;
    }

    public void setDimNumber2(String dimNumber2) {
        this.dimNumber2 = dimNumber2;
    }

    @Override
    public String toMdx(Environment env) {
        StringBuilder sb = new StringBuilder();
        sb.append("XRange(");

        String str = setFun.toMdx(env);
        // A single-member child is wrapped in braces so both arguments are sets; for example,
        // child text m becomes {m}.
        if (setFun instanceof SingleMemberExpr) {
            str = "{" + str + "}";
        }
        sb.append(str).append(",");

        String str2 = setFun2.toMdx(env);
        if (setFun2 instanceof SingleMemberExpr) {
            str2 = "{" + str2 + "}";
        }
        sb.append(str2).append(")");

        return sb.toString();
    }

    @Override
    public List<ExprPanel> toPanel(PanelEnvironment env) {
        List<ExprPanel> panels = Lists.newLinkedList();

        int seq = 0;
        ExprPanel panel1 = new ExprPanel(getFunKey() + seq, ExprPanelType.String, false);
        Dimension dimension = env.getModelCache().getDimension(getDimNumber());
        panel1.addShowStringAndValue("@XRange(" + dimension.getName() + ",", null);
        panel1.addBackStageKeyAndSeq(getFunKey(), seq++);
        panels.add(panel1);

        panels.addAll(setFun.toPanel(env));

        ExprPanel panel2 = new ExprPanel(getFunKey() + seq, ExprPanelType.String, false);
        Dimension dimension2 = env.getModelCache().getDimension(getDimNumber2());
        panel2.addShowStringAndValue("," + dimension2.getName() + ",", null);
        panel2.addBackStageKeyAndSeq(getFunKey(), seq++);
        panels.add(panel2);

        panels.addAll(setFun2.toPanel(env));

        ExprPanel panel3 = new ExprPanel(getFunKey() + seq, ExprPanelType.String, false);
        panel3.addShowStringAndValue(")", null);
        panel3.addBackStageKeyAndSeq(getFunKey(), seq);
        panels.add(panel3);
        return panels;
    }

    @Override
    public void doCheck(CheckEnvironment env) {
        String funcName = RuleFunctionEnum.XRange.getName();
        ToolEnum parentToolEnum = env.getParentToolEnum();
        // The enclosing tool must accept a math function here; the error carries the XRange
        // function name.
        if (!ToolEnum.mathFunctionBoolean(parentToolEnum)) {
            ParseExceptionCatcher.throwMathException(funcName);
        }

        String currentFunDimNumber = getDimNumber();
        String currentFunDimNumber2 = getDimNumber2();
        // Both arguments on the same dimension are rejected before the dataset membership check.
        if (currentFunDimNumber.equals(currentFunDimNumber2)){
            ParseExceptionCatcher.throwXRangeSameDimensionException();
        }

        if (!env.getCurrentDataSetDimSet().contains(currentFunDimNumber)
                || !env.getCurrentDataSetDimSet().contains(currentFunDimNumber2)) {
            ParseExceptionCatcher.throwDimensionNotInDatasetException();
        }

        // Before each child is checked, its own dimension is recorded under this function's key
        // and this function is made the parent; the parent is reset to null after each child.
        env.addFunRefDimension(getFunKey(), currentFunDimNumber);
        env.setParentExpress(this);
        setFun.doCheck(env);
        env.setParentExpress(null);
        env.addFunRefDimension(getFunKey(), currentFunDimNumber2);
        env.setParentExpress(this);
        setFun2.doCheck(env);
        env.setParentExpress(null);
    }


    @Override
    public Map<String, Set<String>> analyzeRange(Map<String, Set<String>> leftRange, Evaluator evaluator) {
        Map<String, Set<String>> newLeftRange = getNewLeftRange(leftRange);
        // Both children are analyzed against the same narrowed left range, not chained one after
        // the other.
        Map<String, Set<String>> childMap = setFun.analyzeRange(newLeftRange, evaluator);

        String dimNumber2 = getDimNumber2();
        Map<String, Set<String>> childMap2 = setFun2.analyzeRange(newLeftRange, evaluator);
        Set<String> members = childMap2.get(dimNumber2);
        // The result is the first child's map with its second-dimension entry replaced by the
        // second child's set; the second child's other entries are dropped.
        childMap.put(dimNumber2, members);
        return childMap;
    }

    @Override
    public Set<String> checkRuleEnlarge(RuleEnlargeEvaluator evaluator) {
        Set<String> setFunDims = setFun.checkRuleEnlarge(evaluator);
        Set<String> setFun2Dims = setFun2.checkRuleEnlarge(evaluator);
        Set<String> ruleEnlarge = getRuleEnlarge(setFunDims, setFun2Dims);

        Set<String> dimNumbers = evaluator.getDimNumbers();
        // Keeps only the dimensions the evaluator knows about; a null or empty result is returned
        // without filtering.
        if (CollectionUtils.isNotEmpty(ruleEnlarge)) {
            ruleEnlarge.retainAll(dimNumbers);
        }
        return ruleEnlarge;
    }

}
