/*
 * Builds a set-function expression that turns each member chosen by its single-member child into
 * that member's siblings on the same dimension. The expression is rendered as an MDX
 * SiblingsExcludeSelf call or as editor panels, validated against the dataset and its enclosing
 * expression, and evaluated into a member range. The child's dimension is copied from this
 * function when the child is set. doCheck marks this function as the parent expression only while
 * the child is being checked.
 */
package kd.epm.eb.olap.impl.execute.impl.expr.expr;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.rule.edit.ToolEnum;
import kd.epm.eb.olap.impl.execute.face.IExpress;
import kd.epm.eb.olap.impl.execute.impl.CheckEnvironment;
import kd.epm.eb.olap.impl.execute.impl.Environment;
import kd.epm.eb.olap.impl.execute.impl.Evaluator;
import kd.epm.eb.olap.impl.execute.impl.ParseExceptionCatcher;
import kd.epm.eb.olap.impl.execute.impl.expr.ParseUtils;
import kd.epm.eb.olap.impl.execute.impl.expr.panel.ExprPanel;
import kd.epm.eb.olap.impl.execute.impl.expr.panel.ExprPanelType;
import kd.epm.eb.olap.impl.execute.impl.expr.panel.PanelEnvironment;

public class SiblingFun extends SetFun {

    /**
     * The only child; it supplies the member numbers whose siblings form the result.
     */
    private SingleMemberExpr memberExpr;

    @Override
    public List<IExpress> getChildren() {
        return Lists.newArrayList(memberExpr);
    }

    /**
     * The child takes this function's dimension at this point, so this function's dimension must
     * be set before this setter is called.
     */
    public void setMemberExpr(SingleMemberExpr memberExpr) {
        memberExpr.setDimNumber(getDimNumber());
        this.memberExpr = memberExpr;
    }

    public SingleMemberExpr getMemberExpr() {
        return this.memberExpr;
    }

    @Override
    public String toMdx(Environment env) {
        return "SiblingsExcludeSelf(" + memberExpr.toMdx(env) + ")";
    }

    @Override
    public List<ExprPanel> toPanel(PanelEnvironment env) {
        List<ExprPanel> panels = Lists.newLinkedList();
        int seq = 0;
        ExprPanel panel1 = new ExprPanel(getFunKey() + seq, ExprPanelType.String, false);
        Dimension dimension = env.getModelCache().getDimension(getDimNumber());
        panel1.addShowStringAndValue("@Sibling(" + dimension.getName() + ",", null);
        panel1.addBackStageKeyAndSeq(getFunKey(), seq++);
        panels.add(panel1);

        panels.addAll(memberExpr.toPanel(env));

        ExprPanel panel2 = new ExprPanel(getFunKey() + seq, ExprPanelType.String, false);
        panel2.addShowStringAndValue(")", null);
        panel2.addBackStageKeyAndSeq(getFunKey(), seq);
        panels.add(panel2);
        return panels;
    }

    @Override
    public void doCheck(CheckEnvironment env) {
        // The enclosing tool must accept a range function here, and the function's dimension must
        // belong to the current dataset.
        if (!ToolEnum.rangeFunctionBoolean(env.getParentToolEnum())) {
            ParseExceptionCatcher.throwRangeException();
        }
        String currentFunDimNumber = getDimNumber();
        if (!env.getCurrentDataSetDimSet().contains(currentFunDimNumber)) {
            ParseExceptionCatcher.throwDimensionNotInDatasetException();
        }
        // Records this function's dimension under its key, so a nested child can resolve its
        // dimension through the function-reference map.
        env.addFunRefDimension(getFunKey(), currentFunDimNumber);
        IExpress parentExpress = env.getParentExpress();
        // When nested inside another expression, that parent's dimension, resolved through the
        // recorded function dimensions, must equal this one.
        if (parentExpress != null) {
            String parentDimNumber = ParseUtils.getExpressDimNumber(parentExpress, env.getFunctionRefDimension());
            if (!currentFunDimNumber.equals(parentDimNumber)) {
                ParseExceptionCatcher.throwNestedDimensionException(parentDimNumber, getDimNumber());
            }
        }
        // Makes this function the parent only while the child is checked; afterwards the parent is
        // set to null, not to the value it had before.
        env.setParentExpress(this);
        memberExpr.doCheck(env);
        env.setParentExpress(null);

    }

    @Override
    public Map<String, Set<String>> analyzeRange(Map<String, Set<String>> leftRange, Evaluator evaluator) {
        Map<String, Set<String>> newLeftRange = getNewLeftRange(leftRange);
        String dimNumber = getDimNumber();
        // The child is evaluated first, and its entry for this dimension gives the members whose
        // siblings are looked up.
        Map<String, Set<String>> childMap = memberExpr.analyzeRange(newLeftRange, evaluator);
        Set<String> childMembers = childMap.get(dimNumber);
        IModelCacheHelper modelCache = evaluator.getModelCache();
        // A dimension with no entry in the rule's view map uses view id 0.
        Long viewId = evaluator.getRuleDto().getViewMap().getOrDefault(dimNumber, 0L);

        Set<String> members = Sets.newLinkedHashSet();
        // Sibling numbers from every child member are merged into one insertion-ordered set, so a
        // sibling shared by two children appears once.
        for (String childMember : childMembers) {
            Member member = modelCache.getMember(dimNumber, viewId, childMember);
            List<Member> brother = modelCache.getBrother(viewId, member, false);
            Set<String> memNumbers = brother.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            members.addAll(memNumbers);
        }
        // Replaces the child's entry for this dimension with the siblings and keeps the child's
        // other dimension entries unchanged.
        childMap.put(dimNumber, members);
        return childMap;
    }

}
