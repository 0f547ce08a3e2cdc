/*
 * Tests the Sibling and XRange set functions against a model seeded from an SQL script. The tests
 * cover their MDX text and panel display, and the errors doCheck raises for each tool position and
 * dataset. They also cover the members analyzeRange yields with and without the dataset's views,
 * and which dimensions checkRuleEnlarge reports. Helpers build the functions through setters. env
 * builds a CheckEnvironment whose allowed dimensions come from the given dataset, so the same
 * function can pass for dataset 71 and fail for 72.
 */
package kd.epm.eb.olap.impl.execute.impl.expr.expr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.Example;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.rule.edit.ToolEnum;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import kd.epm.eb.olap.impl.execute.RuleEnlargeEvaluator;
import kd.epm.eb.olap.impl.execute.impl.CheckEnvironment;
import kd.epm.eb.olap.impl.execute.impl.Evaluator;
import kd.epm.eb.olap.impl.execute.impl.expr.panel.PanelEnvironment;

class SetFunTest {

    private static IModelCacheHelper modelCache;

    @BeforeAll
    static void setUp() {
        Example.setUp("stubs/seed/olap-expr.sql", 1L);
        // The model cache is shared by all tests, since the seed runs only once, before all of
        // them.
        modelCache = ModelCacheContext.getOrCreate(1L);
    }

    private static SiblingFun sibling(String dim, String member) {
        SiblingFun sibling = new SiblingFun();
        sibling.setDimNumber(dim);
        sibling.setMemberExpr(new SingleMemberExpr(member));
        return sibling;
    }

    private static XRangeFun xrange(String dim, SetFun first, String dim2, SetFun second) {
        XRangeFun xrange = new XRangeFun();
        xrange.setDimNumber(dim);
        xrange.setDimNumber2(dim2);
        xrange.setSetFun(first);
        xrange.setSetFun2(second);
        return xrange;
    }

    private static CheckEnvironment env(ToolEnum tool, Long datasetId) {
        return new CheckEnvironment(modelCache, tool, Sets.newHashSet(modelCache.getDimensionNums(datasetId)));
    }

    @Test
    void xrangeOverSiblingAndMember() {
        SiblingFun sibling = sibling("Entity", "E010102");
        XRangeFun xrange = xrange("Entity", sibling, "Account", new SingleMemberExpr("A0101"));
        PanelEnvironment panelEnv = new PanelEnvironment(modelCache);

        // Sibling renders as SiblingsExcludeSelf, and a single member renders as a one-element
        // braced set.
        assertEquals("XRange(SiblingsExcludeSelf([Entity].[E010102]),{[Account].[A0101]})", xrange.toMdx(panelEnv));
        List<String> shown = xrange.toPanel(panelEnv).stream().map(p -> String.join("", p.getShowStrings())).collect(Collectors.toList());
        // Each panel part joins its show strings. Dimensions show by number, and members show by
        // name, such as North office for the entity.
        assertEquals(Arrays.asList("@XRange(Entity,", "@Sibling(Entity,", "North office", ")", ",Account,", "Product revenue", ")"), shown);
        // Passes without throwing: a MathFunction position, with both dimensions present in
        // dataset 71.
        xrange.doCheck(env(ToolEnum.MathFunction, 71L));

        Map<String, Set<String>> left = new HashMap<>();
        left.put("Version", Sets.newHashSet("V01"));
        // dimension tree: E010102's brother is E010101; in view 51 it sits under E0102 beside E010201
        Evaluator own = new Evaluator(modelCache, new RuleDto(1L, "R1", "", true, "", left));
        // Without views the entity tree applies, and the member itself is excluded, leaving only
        // E010101.
        assertEquals(Collections.singleton("E010101"), sibling.analyzeRange(left, own).get("Entity"));
        RuleDto viewRule = new RuleDto(2L, "R2", "", true, "", left);
        // Giving the rule the dataset's views switches the tree used, so the same sibling call now
        // yields E010201.
        viewRule.setViewMap(modelCache.getViewsByDataSet(71L));
        // Entity and Account come from XRange's two arguments, and Version is carried over from
        // left. left itself stays unchanged, with its single entry.
        Map<String, Set<String>> range = xrange.analyzeRange(left, new Evaluator(modelCache, viewRule));
        assertEquals(Collections.singleton("E010201"), range.get("Entity"));
        assertEquals(Collections.singleton("A0101"), range.get("Account"));
        assertEquals(Collections.singleton("V01"), range.get("Version"));
        assertEquals(Collections.singleton("V01"), left.get("Version"));
        assertEquals(1, left.size());

        // Reports the function's dimensions that lie in the given set: both for all of dataset 71,
        // but only Account when Entity is missing.
        assertEquals(Sets.newHashSet("Entity", "Account"), xrange.checkRuleEnlarge(new RuleEnlargeEvaluator(Sets.newHashSet(modelCache.getDimensionNums(71L)))));
        assertEquals(Collections.singleton("Account"), xrange.checkRuleEnlarge(new RuleEnlargeEvaluator(Sets.newHashSet("Account", "Version"))));
    }

    @Test
    void checkErrors() {
        // A range function is refused where a single member is expected.
        KDBizException e = assertThrows(KDBizException.class, () -> sibling("Account", "A0101").doCheck(env(ToolEnum.Member, 71L)));
        assertEquals("当前位置不支持范围函数。", e.getMessage());
        e = assertThrows(KDBizException.class, () -> xrange("Account", sibling("Account", "A0101"), "Entity", new SingleMemberExpr("E01"))
                .doCheck(env(ToolEnum.Range, 71L)));
        // XRange is refused in a Range position even though Sibling is allowed there.
        assertEquals("当前位置不支持函数XRange。", e.getMessage());
        e = assertThrows(KDBizException.class, () -> xrange("Account", new SingleMemberExpr("A01"), "Account", new SingleMemberExpr("A02"))
                .doCheck(env(ToolEnum.MathFunction, 71L)));
        // XRange's two dimensions must differ.
        assertEquals("XRange函数的两个维度不能相同。", e.getMessage());
        e = assertThrows(KDBizException.class, () -> xrange("Account", new SingleMemberExpr("A01"), "Version", new SingleMemberExpr("V01"))
                .doCheck(env(ToolEnum.MathFunction, 72L)));
        // Dataset 72 lacks Version, as the Sibling check below also shows.
        assertEquals("函数引用的维度不在当前数据集中。", e.getMessage());
        e = assertThrows(KDBizException.class, () -> sibling("Version", "V01").doCheck(env(ToolEnum.Range, 72L)));
        assertEquals("函数引用的维度不在当前数据集中。", e.getMessage());

        SiblingFun nested = sibling("Account", "A0101");
        XRangeFun outer = xrange("Account", nested, "Entity", new SingleMemberExpr("E01"));
        // The nested function's dimension changes after nesting, so the mismatch is found when
        // doCheck runs, not when the function is built.
        nested.setDimNumber("Entity");
        e = assertThrows(KDBizException.class, () -> outer.doCheck(env(ToolEnum.MathFunction, 71L)));
        assertEquals("嵌套函数的维度Entity与外层函数的维度Account不一致。", e.getMessage());
        // the second argument is checked against the second dimension
        xrange("Account", new SingleMemberExpr("A01"), "Entity", sibling("Entity", "E0101")).doCheck(env(ToolEnum.MathFunction, 71L));
        e = assertThrows(KDBizException.class, () -> xrange("Account", new SingleMemberExpr("A01"), "Entity", new SingleMemberExpr("A02"))
                .doCheck(env(ToolEnum.MathFunction, 71L)));
        // A02 is looked up in Entity, which has no such member.
        assertEquals("维度Entity中不存在成员A02。", e.getMessage());
    }
}
