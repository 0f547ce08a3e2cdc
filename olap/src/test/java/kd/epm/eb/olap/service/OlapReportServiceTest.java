/*
 * Tests the report service on a model seeded from an SQL script. Calls go either through the
 * example driver, which takes string parameters, or straight to the service. Each test reseeds as
 * user 1 and clears the two cache keys tied to template 61; tests that need user 2 reseed as that
 * user. The rules that ran are read back from stderr, which logged captures around a call and
 * ranRules parses. BASE and SCOPE are dimension:member lists, split by members into sets.
 */
package kd.epm.eb.olap.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.common.graph.MutableGraph;

import example.Example;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.FloatRows;
import kd.epm.eb.common.olapdao.OlapServer;
import kd.epm.eb.common.utils.cache.Cache;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import kd.epm.eb.olap.impl.bizrule.entity.RuleTemplateInfo;
import kd.epm.eb.olap.service.request.FloatQueryRequest;
import kd.epm.eb.olap.service.request.QueryRequest;
import kd.epm.eb.olap.service.request.SaveRequest;

class OlapReportServiceTest {

    private static final String SEED = "stubs/seed/olap-report.sql";
    /**
     * Fixes every dimension outside the scope. Currency holds two members; the save tests narrow
     * it to CNY so that each cell key names one cell.
     */
    private static final String BASE = "BudgetPeriod:FY2024.M01;DataType:Budget;Version:V01;AuditTrail:EntityInput;"
            + "ChangeType:CurrentPeriod;Currency:CNY,USD;Metric:Money";
    private static final String SCOPE = "Entity:E010101,E010201,E010102;Account:A0101,A0102,A0201";
    /**
     * While this key is set, template 81, which runs rules on open, is refused. Template 82, which
     * runs none, is still served.
     */
    private static final String KEY = "CACHE_BIND_RULE_TO_TEMPLATE_61";

    private final OlapReportService service = OlapReportService.getInstance();

    @BeforeEach
    void setUp() {
        Example.setUp(SEED, 1L);
        Cache.get().remove(KEY);
        Cache.get().remove("CACHE_BIND_RULE_TO_APPLY_TEMPLATE_61");
    }

    /** Runs the call, returning its result and what it wrote to stderr (the logs). */
    private static <T> Object[] logged(Callable<T> call) throws Exception {
        // Stderr is swapped for a buffer only during the call and restored in finally, even if the
        // call throws. Autoflush keeps the buffer current.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true, "UTF-8"));
        try {
            T result = call.call();
            // Result and log differ in type, so both are returned in an Object array.
            return new Object[]{result, out.toString("UTF-8")};
        } finally {
            System.setErr(err);
        }
    }

    private static List<String> ranRules(String log) {
        List<String> rules = new ArrayList<>();
        for (String line : log.split("\n")) {
            if (line.contains("AlgoCalcEngine - run rule ")) {
                // Takes the first word after the 9-character prefix "run rule ". For example,
                // "AlgoCalcEngine - run rule R03 done" gives R03.
                rules.add(line.substring(line.indexOf("run rule ") + 9).split(" ")[0]);
            }
        }
        return rules;
    }

    private static Map<String, Set<String>> members(String text) {
        return Example.dimMembers(text, ",");
    }

    @Test
    @SuppressWarnings("unchecked")
    void reportQueries() throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("template", "81");
        p.put("base", BASE);
        p.put("scope", SCOPE);
        // Reseeds as user 2, who may not read E010102.
        Example.setUp(SEED, 2L);
        Object[] query = logged(() -> Example.reportQuery("query", p));
        // active bound rules R01..R03 in successor order; disabled R04 and unbound R05 never run
        assertEquals(Arrays.asList("R03", "R01", "R02"), ranRules((String) query[1]));
        List<String> cells = (List<String>) query[0];
        // Five cells come back for user 2, none of them on E010102.
        assertEquals(5, cells.size());
        assertTrue(cells.stream().noneMatch(c -> c.contains("E010102")), "user 2 may not read E010102");

        // Export reads the same scope but logs no rule run.
        Object[] export = logged(() -> Example.reportQuery("export", p));
        assertTrue(ranRules((String) export[1]).isEmpty());

        p.put("float", "Account");
        p.put("fixed", "Entity,BudgetPeriod");
        // Account floats, while Entity and BudgetPeriod are fixed. Each section between semicolons
        // fixes one Entity,BudgetPeriod pair.
        p.put("sections", "E010101,FY2024.M01;E010102,FY2024.M01");
        List<FloatRows> user2 = (List<FloatRows>) Example.reportQuery("float", p);
        // top=true: user 2, without root permission, selecting A01 and its children keeps only A01
        Map<String, String> top = new HashMap<>(p);
        top.put("scope", SCOPE.replace("A0101,A0102,A0201", "A01,A0101,A0102"));
        top.put("top", "true");
        assertEquals(Arrays.asList("A01"), items(((List<FloatRows>) Example.reportQuery("float", top)).get(0)));
        // Reseeds as user 1, who sees A0201 in the same float query.
        Example.setUp(SEED, 1L);
        List<FloatRows> user1 = (List<FloatRows>) Example.reportQuery("float", p);
        // zero cell of A0201 on E010101 makes no row; the USD cell repeats A0101; E010201 is no section
        assertEquals(Arrays.asList("A0101", "A0102"), items(user2.get(0)));
        assertEquals(Arrays.asList("A0101", "A0102", "A0201"), items(user1.get(0)));

        p.put("cache", "82,81");
        // With 81 among the cached templates the check returns an error text; with only 82 it
        // reports not publishing.
        assertTrue(String.valueOf(Example.reportQuery("check", p)).startsWith("error: "));
        p.put("cache", "82");
        assertEquals("not publishing", Example.reportQuery("check", p));
    }

    private static List<String> items(FloatRows rows) {
        List<String> items = new ArrayList<>();
        // Flattens the column items of every float row, in row order.
        rows.getFloatRows().forEach(r -> items.addAll(r.getColItems()));
        return items;
    }

    @Test
    @SuppressWarnings("unchecked")
    void reportSave() throws Exception {
        // A single currency, so each cell argument names exactly one cell.
        String base = BASE.replace("CNY,USD", "CNY");
        List<String> args = Arrays.asList("template=81", "base=" + base, "cell=Entity:E010101;Account:A0101=100",
                "cell=Entity:E010101;Account:A0102=60", "cell=Entity:E010201;Account:A0102=7");
        Object[] saved = logged(() -> Example.reportSave(args));
        List<String> changed = (List<String>) saved[0];
        // Only cells whose stored value changes come back, and the A0102 change on E010101 comes
        // first.
        assertEquals(2, changed.size(), "A0101 keeps its value 100");
        assertTrue(changed.get(0).contains("Account=A0102") && changed.get(0).endsWith("=60"));
        // A change makes the save log the executeRuleChain method.
        assertTrue(((String) saved[1]).contains("method=executeRuleChain"));
        List<BGCell> stored = OlapServer.read(71L, members("Entity:E010201;Account:A0102;" + base));
        // The new E010201 value is stored.
        assertEquals("7", stored.get(0).getValue().toString());

        // Saving the same values again changes nothing.
        Object[] again = logged(() -> Example.reportSave(args));
        assertTrue(((List<String>) again[0]).isEmpty());
        assertFalse(((String) again[1]).contains("method=executeRuleChain"), "no change, no rule chain");

        List<String> publishing = new ArrayList<>(args);
        publishing.add("publishing=81");
        // With template 81 marked as publishing, the save returns an error text.
        assertTrue(String.valueOf(Example.reportSave(publishing)).startsWith("error: "));
    }

    @Test
    void ruleOrderAndPublishLock() {
        RuleDto a = new RuleDto(1L, "A", "x", true, "2,3,1", null);
        RuleDto b = new RuleDto(2L, "B", "x", true, null, null);
        // A lists the ids 2, 3 and 1, and buildDagGraph turns them into edges from A; B lists
        // none.
        MutableGraph<Long> graph = service.buildDagGraph(Arrays.asList(a, b));
        // only 1 -> 2: rule 3 is not in the list and no rule follows itself
        assertEquals(1, graph.edges().size());
        assertTrue(graph.hasEdgeConnecting(1L, 2L));
        assertEquals(2, graph.nodes().size());

        // When the apply-template key holds itself as its value, the check throws even with no
        // template given.
        Cache.get().set("CACHE_BIND_RULE_TO_APPLY_TEMPLATE_61", "CACHE_BIND_RULE_TO_APPLY_TEMPLATE_61");
        assertThrows(KDBizException.class, () -> service.checkBindRuleToTemplate(1L, 61L, null));
        // With value 81 the check passes when no template is given, but throws for template 81.
        Cache.get().set("CACHE_BIND_RULE_TO_APPLY_TEMPLATE_61", "81");
        service.checkBindRuleToTemplate(1L, 61L, null);
        assertThrows(KDBizException.class, () -> service.checkBindRuleToTemplate(1L, 61L, 81L));
        // With model parameter BG076 set to 0, the same call for 81 passes.
        DB.update(DBRoute.basedata, "UPDATE eb_modelparam SET paramvalue = '0' WHERE number = 'BG076'", null);
        service.checkBindRuleToTemplate(1L, 61L, 81L);
    }

    @Test
    void queryBranches() throws Exception {
        Map<String, Set<String>> scope = members(SCOPE + ";" + BASE);
        // template 82 runs no rule on open, and so skips the publish check
        Cache.get().set(KEY, KEY);
        Object[] noRules = logged(() -> service.reportQuery(82L, new ArrayList<>(Collections.singletonList(new QueryRequest(1L, 71L, scope))), true));
        assertTrue(ranRules((String) noRules[1]).isEmpty());
        // Template 82 returns six cells over the full scope, for user 1.
        assertEquals(6, ((List<?>) noRules[0]).size());
        assertThrows(KDBizException.class,
                () -> service.reportQuery(81L, new ArrayList<>(Collections.singletonList(new QueryRequest(1L, 71L, scope))), true));
        Cache.get().remove(KEY);

        Map<String, Set<String>> missing = members(SCOPE);
        // SCOPE alone leaves the BASE dimensions unset, and export refuses it.
        assertThrows(KDBizException.class, () -> service.export(81L, new ArrayList<>(Collections.singletonList(new QueryRequest(1L, 71L, missing)))));

        // float: a request failing the dimension check gives no entry; one whose readable members run out an empty one
        FloatQueryRequest.FixedDim fixed = new FloatQueryRequest.FixedDim(Arrays.asList("Entity"), Arrays.asList(Arrays.asList("E010102")));
        FloatQueryRequest bad = new FloatQueryRequest(1L, 71L, "F0", 0, missing, Arrays.asList("Account"), fixed);
        Map<String, Set<String>> onlyHidden = members(SCOPE.replace("E010101,E010201,E010102", "E010102") + ";" + BASE);
        FloatQueryRequest hidden = new FloatQueryRequest(1L, 71L, "F1", 1, onlyHidden, Arrays.asList("Account"), fixed);
        Example.setUp(SEED, 2L);
        // As user 2, bad has no entry in the result. hidden fixes only E010102, which user 2
        // cannot read, and gets an empty entry.
        List<FloatRows> rows = service.getFloatMember(81L, Arrays.asList(bad, hidden), false);
        assertEquals(1, rows.size());
        assertEquals("F1", rows.get(0).getNumber());
        assertTrue(rows.get(0).getFloatRows().isEmpty());

        // an emptied value clears the cell
        SaveRequest clear = new SaveRequest(1L, 71L, Collections.singletonList(new BGCell(
                Collections.singletonMap("x", "y"), null)));
        // A cell keyed only by x, with a null value, makes the save throw here.
        assertThrows(KDBizException.class, () -> service.reportSave(new RuleTemplateInfo(1L, 81L), Collections.singletonList(clear)));
        Example.setUp(SEED, 1L);
        Map<String, String> cell = new LinkedHashMap<>();
        // Takes each dimension's single member to key one cell.
        members("Entity:E010101;Account:A0102;" + BASE.replace("CNY,USD", "CNY")).forEach((d, m) -> cell.put(d, m.iterator().next()));
        List<BGCell> changed = service.reportSave(new RuleTemplateInfo(1L, 81L),
                Collections.singletonList(new SaveRequest(1L, 71L, Collections.singletonList(new BGCell(cell, "")))));
        // An empty value counts as one changed cell, and the cell is then gone from the store.
        assertEquals(1, changed.size());
        assertTrue(OlapServer.read(71L, members("Entity:E010101;Account:A0102")).isEmpty());
    }
}
