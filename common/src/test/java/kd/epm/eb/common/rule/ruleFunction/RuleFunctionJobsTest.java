/*
 * Checks rule functions built from JSON on the common.sql seed. It covers the formula text each
 * kind renders, the members each one refers to, and the members it resolves to for the current
 * members at run time. It also covers a function's member quotes, its stored row, and how the
 * factory handles kinds it has no class for. All tests share one model cache helper for model 1,
 * made once in setUp.
 */
package kd.epm.eb.common.rule.ruleFunction;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.Example;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;

class RuleFunctionJobsTest {

    private static IModelCacheHelper mc;

    @BeforeAll
    static void setUp() {
        // Uses its own in-memory H2 database so this seed does not mix with other classes.
        System.setProperty("kd.db.url", "jdbc:h2:mem:rulefun;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
        Example.setUp("stubs/seed/common.sql", 1L);
        mc = ModelCacheContext.getOrCreate(1L);
    }

    /** Function JSON: name, key, then key/value pairs of allVals. */
    private static String fn(String name, String key, Object... kv) {
        // kv alternates key and value and needs an even count: an odd one throws
        // ArrayIndexOutOfBoundsException at kv[i + 1]. For example, fn("Parent", "k1",
        // "dimmember", "E0101") gives allVals {"dimmember":"E0101"}.
        JSONObject vals = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            vals.put((String) kv[i], kv[i + 1]);
        }
        JSONObject f = new JSONObject();
        f.put("functionName", name);
        f.put("functionKey", key);
        f.put("allVals", vals);
        return f.toJSONString();
    }

    private static RuleFunction of(String json) {
        return RuleFunctionFactory.fromJsonString(json);
    }

    /**
     * Keeps the given order, though set equality in the assertions ignores order.
     */
    private static Set<String> set(String... s) {
        return new LinkedHashSet<>(List.of(s));
    }

    /**
     * A YearValue function on member Account.A0101 (id 2003, view 0), one year back, at period
     * M06.
     */
    private static final String YEAR_VALUE = fn("YearValue", "k9", "account",
            "{\"memberKey\":\"Account.A0101\",\"refDimMembers\":[{\"dimNumber\":\"Account\",\"id\":2003,\"viewId\":0}]}",
            "yearoffset", "-1", "specifiedperiod", "M06");

    @Test
    void functionText() {
        String children = fn("Children", "k2", "dimensionlist", "Entity", "dimmember", "E0101");
        // Each function renders as "@Name[key](dimension,`member`)". With childIsFun the dimmember
        // holds a nested function's JSON, which renders in place with SimpleMemberSetFun as its
        // member set.
        assertEquals("@Parent[k1](Entity,`E0101`)", of(fn("Parent", "k1", "dimensionlist", "Entity", "dimmember", "E0101")).genNewFunParseStr());
        assertEquals("@Parent[k1](Entity,@Children[k2](Entity,SimpleMemberSetFun))",
                of(fn("Parent", "k1", "dimensionlist", "Entity", "childIsFun", true, "dimmember", children)).genNewFunParseStr());
        // Ancestor appends the level, and Attribute uses RangeMemberSetFun and quotes the property
        // and value. YearValue writes the member as MBR:[...], followed by the quoted offset, the
        // period and an empty fourth argument.
        assertEquals("@Ancestor[k1](Entity,`E010101`,2)", of(fn("Ancestor", "k1", "dimensionlist", "Entity", "dimmember", "E010101", "level", 2)).genNewFunParseStr());
        assertEquals("@Sibling[k1](Entity,`E0101`)", of(fn("Sibling", "k1", "dimensionlist", "Entity", "dimmember", "E0101")).genNewFunParseStr());
        assertEquals("@Attribute[k1](Entity,RangeMemberSetFun,`Region`,`RN`)", of(fn("Attribute", "k1", "dimensionlist", "Entity", "attribute", "Region", "attributeval", "RN")).genNewFunParseStr());
        assertEquals("@GetAttribute[k1](Entity,`E010101`,`Region`)", of(fn("GetAttribute", "k1", "dimensionlist", "Entity", "dimmember", "E010101", "attribute", "Region")).genNewFunParseStr());
        assertEquals("@GetName[k1](Entity,`E0101`)", of(fn("GetName", "k1", "dimensionlist", "Entity", "dimmember", "E0101")).genNewFunParseStr());
        assertEquals("@YearValue[k9](MBR:[Account.A0101],'-1','M06','')", of(YEAR_VALUE).genNewFunParseStr());
        RuleFunction f = of(children);
        // The show text is read back with "@" put in front.
        f.setFunctionShowStr("Children(Entity)");
        assertEquals("@Children(Entity)", f.getFunctionShowStr());
    }

    @Test
    void referencedMembers() {
        Map<String, Set<String>> left = new HashMap<>();
        Map<String, Long> views = new HashMap<>();
        // genRefMember gives the members a function refers to. Here these are the parent of E0101,
        // the ancestor two levels up from E010101 (also E01), the direct children of E01, the
        // leaves under E01, and the siblings of E0101 without E0101 itself.
        assertEquals(set("E01"), of(fn("Parent", "k", "dimensionlist", "Entity", "dimmember", "E0101")).genRefMember(left, mc, views).getMembers());
        assertEquals(set("E01"), of(fn("Ancestor", "k", "dimensionlist", "Entity", "dimmember", "E010101", "level", 2)).genRefMember(left, mc, views).getMembers());
        assertEquals(set("E0101", "E0102"), of(fn("Children", "k", "dimensionlist", "Entity", "dimmember", "E01")).genRefMember(left, mc, views).getMembers());
        assertEquals(Set.of("E010101", "E010102", "E010201"), of(fn("Relative", "k", "dimensionlist", "Entity", "dimmember", "E01")).genRefMember(left, mc, views).getMembers());
        assertEquals(set("E0102"), of(fn("Sibling", "k", "dimensionlist", "Entity", "dimmember", "E0101")).genRefMember(left, mc, views).getMembers());
        // The member range is a Base64-serialized list of MemberCondition. Under E01 only E010201
        // has the Region value RS, so it is the one filter member.
        FunctionRefMember attr = of(fn("Attribute", "k", "dimensionlist", "Entity", "attribute", "Region", "attributeval", "RS",
                "dimmemberrange", SerializationUtils.serializeToBase64(new ArrayList<>(List.of(
                        new MemberCondition("E01", "50", "0", null))))))
                .genRefMemberFirst(left, mc, views, new HashMap<>());
        assertEquals(Set.of("E010201"), attr.getFilterMembers());
        // With FY2024.M02 as the current BudgetPeriod member, YearValue refers to the same month a
        // year back, to M06 of that year, to the quarter, year and root above FY2023.M02, and to
        // the current month. containsAll allows further members.
        left.put("BudgetPeriod", set("FY2024.M02"));
        FunctionRefMember yv = of(YEAR_VALUE).genRefMember(left, mc, views);
        assertEquals("BudgetPeriod", yv.getDimNumber());
        assertTrue(yv.getMembers().containsAll(Set.of("FY2023.M02", "FY2023.M06", "FY2023.Q1", "FY2023", "BudgetPeriod", "FY2024.M02")));
    }

    @Test
    void runTimeMembers() {
        Map<String, Set<String>> cur = new HashMap<>();
        cur.put("Entity", set("E010102"));
        cur.put("BudgetPeriod", set("FY2024.M02"));
        RuleFunction parent = of(fn("Parent", "k", "dimensionlist", "Entity", "dimmember", "E0101"));
        // At run time the result follows the current Entity member E010102, not the dimmember. Its
        // parent is E0101 in view 0 and E0102 when Entity maps to view 51.
        assertEquals(set("E0101"), parent.analyzeRealMember(mc, new HashMap<>(), "Entity", cur, new HashMap<>(), 71L, true));
        assertEquals(set("E0102"), parent.analyzeRealMember(mc, Map.of("Entity", 51L), "Entity", cur, new HashMap<>(), 71L, true));
        // For FY2024.M02, YearValue with offset -1 and period M06 resolves to FY2023.M06.
        assertEquals(Set.of("FY2023.M06"), of(YEAR_VALUE).analyzeRealMember(mc, new HashMap<>(), "BudgetPeriod", cur, new HashMap<>(), 71L, true));
        cur.put("Entity", set("E010101", "E010102"));
        // GetName resolves to its own dimmember and leaves the current-member map as it was.
        assertEquals(set("E0101"), of(fn("GetName", "k", "dimensionlist", "Entity", "dimmember", "E0101"))
                .analyzeRealMember(mc, new HashMap<>(), "Entity", cur, new HashMap<>(), 71L, true));
        assertEquals(set("E010101", "E010102"), cur.get("Entity"));
    }

    @Test
    void quotesAndRow() {
        RuleFunction children = of(fn("Children", "k", "dimensionlist", "Entity", "dimmember", "E01,E0101", "allvals_view_id", "51"));
        // A comma-separated dimmember yields one quote for dimension 11 that holds both member
        // ids, each mapped to view 51 from allvals_view_id. The third argument becomes the
        // resource id.
        List<MemberQuoteDao> quotes = children.genFunctionRefQuote(1L, 7L, 99L);
        assertEquals(11L, quotes.get(0).getDimensionId());
        assertEquals(Set.of(1002L, 1003L), quotes.get(0).getMemberIds());
        assertEquals(Map.of(1002L, 51L, 1003L, 51L), quotes.get(0).getMemberViewMap());
        assertEquals(99L, quotes.get(0).getResourceId());
        // An unknown member gives an empty quote list.
        assertTrue(of(fn("GetAttribute", "k", "dimensionlist", "Entity", "dimmember", "E09", "attribute", "Region"))
                .genFunctionRefQuote(1L, 7L, 99L).isEmpty());
        children.setBizRuleId(99L);
        // The row takes the function type and the rule id set just before it. Each toDynamicObj
        // call gets a new id.
        DynamicObject row = children.toDynamicObj();
        assertEquals("eb_rulefunctionsentity", row.getEntityName());
        assertEquals("Children", row.getString("functiontype"));
        assertEquals(99L, row.getLong("ruleid"));
        assertNotEquals(row.getLong("id"), children.toDynamicObj().getLong("id"));
    }

    @Test
    void factoryAndViewRules() {
        // The constructor takes the key, the allVals JSON and the name, and getRealFunction turns
        // a Parent into a ParentRuleFunction. analyzeRealMember on the plain object still gives
        // E01 for the current member E0101.
        RuleFunction plain = new RuleFunction("k", "{\"dimensionlist\":\"Entity\",\"dimmember\":\"E0101\"}", "Parent");
        assertTrue(RuleFunctionFactory.getRealFunction(plain) instanceof ParentRuleFunction);
        Map<String, Set<String>> cur = new HashMap<>(Map.of("Entity", set("E0101")));
        assertEquals(set("E01"), plain.analyzeRealMember(mc, new HashMap<>(), "Entity", cur, new HashMap<>(), 71L, true));
        // IsChild has no subclass and stays a RuleFunction. genRefMember returns its dimmember,
        // getRealFunction and genNewFunParseStr throw, and genFunctionRefQuote returns null.
        RuleFunction isChild = of(fn("IsChild", "k", "dimensionlist", "Entity", "dimmember", "E01"));
        assertEquals(RuleFunction.class, isChild.getClass());
        assertEquals(Set.of("E01"), isChild.genRefMember(new HashMap<>(), mc, new HashMap<>()).getMembers());
        assertThrows(IllegalArgumentException.class, () -> RuleFunctionFactory.getRealFunction(isChild));
        assertThrows(IllegalStateException.class, isChild::genNewFunParseStr);
        assertNull(isChild.genFunctionRefQuote(1L, 0L, 0L));
        // A "0" under the view key falls back to the dimension's view in the map, 51. With no
        // values and no map entry for Account, the result is 0.
        Map<String, Object> vals = new HashMap<>(Map.of("v", "0"));
        assertEquals(51L, plain.getDimensionViewId(vals, "Entity", Map.of("Entity", 51L), "v"));
        assertEquals(0L, plain.getDimensionViewId(null, "Account", Map.of("Entity", 51L), "v"));
    }
}
