// The host's part for the example runs: opens the H2 database, runs schema + seed, sets the current user, starts a job and prints what came back.
package example;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.TreeMap;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.DefaultDeserializationContext;
import com.fasterxml.jackson.databind.SerializationFeature;

import org.h2.tools.RunScript;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StandInFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.EntitySql;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.spread.control.DataSpreadContainer;
import kd.epm.eb.spread.template.BaseEntry;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.book.EBook;
import kd.epm.eb.spread.template.spreadmanager.serializer.ESheetDeSerializer;
import kd.epm.eb.spread.template.spreadmanager.serializer.EbSpreadManagerSerializerUtil;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

public final class Example {

    private Example() {
    }

    /** Example &lt;job&gt; &lt;seed.sql&gt; [args]  (user=ID sets the current user, default 1) */
    public static void main(String[] argv) throws Exception {
        long userId = 1L;
        List<String> args = new ArrayList<>();
        for (String a : argv) {
            if (a.startsWith("user=")) {
                userId = Long.parseLong(a.substring(5));
            } else {
                args.add(a);
            }
        }
        if (args.size() < 2) {
            throw new IllegalArgumentException("usage: Example <job> <seed.sql|-> [args] [user=ID]");
        }
        setUp(args.get(1), userId);
        List<String> rest = args.subList(2, args.size());
        Object out;
        switch (args.get(0)) {
            case "set-functions":
                out = setFunctions(params(rest));
                break;
            case "metric-enum":
                out = metricEnum(rest);
                break;
            case "member-import":
                out = memberImport(params(rest));
                break;
            case "template-switches":
                out = templateSwitches(rest);
                break;
            case "data-container":
                out = dataContainer(rest.get(0));
                break;
            case "spread-json":
                out = spreadJson(rest.contains("new"));
                break;
            case "report":
                out = reportQuery(rest.isEmpty() ? "query" : rest.get(0), params(rest));
                break;
            case "report-save":
                out = reportSave(rest);
                break;
            case "examine-result":
                out = formsOpen(new kd.epm.eb.formplugin.examine.ExamineResultPlugin(), "eb_examine_result", rest);
                break;
            case "dimension-detail":
                out = formsOpen(new kd.epm.eb.formplugin.examine.reportshowexamine.DimensionDataDetailPlugin(), "eb_dimensiondatadetail", rest);
                break;
            case "fix-locks":
                out = fixLocks(params(rest));
                break;
            case "sheet-locks":
                out = sheetLocks(params(rest));
                break;
            case "examine-check":
                out = examineCheck(params(rest));
                break;
            case "dynamic-report":
                out = dynamicReport(rest);
                break;
            case "rule-text":
            case "rule-members":
            case "rule-runtime":
            case "rule-quotes":
                out = commonRuleFunction(args.get(0), rest.get(0), params(rest.subList(1, rest.size())));
                break;
            case "property-cache":
                out = propertyCache(params(rest));
                break;
            case "cube":
                out = cube(params(rest));
                break;
            default:
                throw new IllegalArgumentException("unknown job " + args.get(0));
        }
        if (out != null) {
            System.out.println(new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT)
                    .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS).writeValueAsString(out));
        }
        // the host's run ends here; pools the code starts (e.g. the property-cache cleaner) would keep the JVM up
        System.exit(0);
    }

    /**
     * dynamic-report: dynamic template ID (first arg) shown as the analysis canvas shows it, with designMode=true|false, report=ID
     * (report process) and Dim=Member filters; the laid-out sheet (text, "*" locked, back colour) and what the spread control was told.
     */
    public static Map<String, Object> dynamicReport(List<String> rest) {
        Map<String, String> p = params(rest.subList(1, rest.size()));
        kd.epm.eb.spread.template.ITemplateModel template = kd.epm.eb.spread.template.TemplateModel.load(Long.valueOf(rest.get(0)));
        StandInFormView view = new StandInFormView(new FormShowParameter(), null);
        view.getPageCache().put("designMode", String.valueOf(p.remove("designMode")));
        kd.epm.eb.spread.control.StandInSpreadContainer spread = new kd.epm.eb.spread.control.StandInSpreadContainer("report1");
        view.addControl(spread);
        kd.epm.eb.business.analysiscanvas.model.ReportModel reportModel = new kd.epm.eb.business.analysiscanvas.model.ReportModel();
        String report = p.remove("report");
        reportModel.setReportProcessId(report == null ? null : Long.valueOf(report));
        kd.epm.eb.formplugin.analysiscanvas.report.DynamicReportHelper helper = new kd.epm.eb.formplugin.analysiscanvas.report.DynamicReportHelper(
                new kd.epm.eb.business.analysiscanvas.model.CustomItem("item1", "report1"),
                reportModel, template, ModelCacheContext.getOrCreate(template.getModelId()), view);
        helper.showReport(p);
        Map<String, Object> out = new LinkedHashMap<>();
        List<String> pageDims = new ArrayList<>();
        helper.getSpreadManager().getPageViewDims().forEach((d, m) -> pageDims.add(d + "=" + m.getNumber()));
        out.put("pageDims", pageDims);
        List<String> lines = new ArrayList<>();
        for (List<ECell> row : helper.getSpreadManager().getEbook().getSheet(0).getTable()) {
            StringBuilder line = new StringBuilder();
            for (ECell cell : row) {
                StyleCell sc = (StyleCell) cell;
                line.append(line.length() == 0 ? "" : " | ").append(sc == null || sc.getValue() == null ? "" : sc.getValue())
                        .append(sc != null && sc.isLocked() ? "*" + sc.getBackColor() : "");
            }
            lines.add(line.toString());
        }
        out.put("sheet", lines);
        List<Object> told = new ArrayList<>();
        for (Map<String, Object> call : spread.getTold()) {
            Object arg = ((List<?>) call.get("args")).isEmpty() ? null : ((List<?>) call.get("args")).get(0);
            if ("rebuildSpread".equals(call.get("call"))) {
                com.alibaba.fastjson.JSONObject sheet = ((com.alibaba.fastjson.JSONObject) arg).getJSONArray("sheets").getJSONObject(0);
                told.add(Map.of("call", "rebuildSpread", "rc", sheet.get("rc"), "cc", sheet.get("cc"), "cells", sheet.getJSONArray("data").size()));
            } else if ("setCellStyle".equals(call.get("call"))) {
                for (Object o : (List<?>) arg) {
                    kd.epm.eb.spread.command.style.AreasStyle style = (kd.epm.eb.spread.command.style.AreasStyle) o;
                    List<String> ranges = new ArrayList<>();
                    style.getRange().forEach(a -> ranges.add(a.getR() + "," + a.getC() + (a.getRc() * a.getCc() > 1 ? " " + a.getRc() + "x" + a.getCc() : "")));
                    told.add(Map.of("call", "setCellStyle", "style", style.getStyle(), "range", ranges));
                }
            } else {
                told.add(call);
            }
        }
        out.put("spreadControl", told);
        String cached = view.getPageCache().get("spreadManagerCacheKeyitem1");
        out.put("pageCache", Map.of("spreadManagerCacheKeyitem1", cached == null ? "-" : cached.length() + " chars of manager JSON"));
        return out;
    }

    /**
     * rule-text, rule-members, rule-runtime, rule-quotes: a rule function given as JSON
     * ({"functionName":..,"functionKey":..,"allVals":{..}}; a nested function may be
     * given as an object, account as an object, dimmemberrange as [{"number","range","viewId","remove"}]), model=1,
     * view=Dim:ID,.. (view map), left=Dim:M1|M2;.. (left member scope), cur=Dim:M1|M2;.. and dim= (rule-runtime), rule=, range= (rule-quotes).
     */
    private static Object commonRuleFunction(String job, String json, Map<String, String> p) {
        kd.epm.eb.common.rule.ruleFunction.RuleFunction fun =
                kd.epm.eb.common.rule.ruleFunction.RuleFunctionFactory.fromJsonString(commonFunctionJson(json));
        Long modelId = Long.valueOf(p.getOrDefault("model", "1"));
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Map<String, Long> viewMap = new java.util.HashMap<>();
        dimMembers(p.get("view"), "\\|").forEach((d, v) -> viewMap.put(d, Long.valueOf(v.iterator().next())));
        Map<String, Object> res = new LinkedHashMap<>();
        switch (job) {
            case "rule-text":
                res.put("parse", fun.genNewFunParseStr());
                res.put("show", fun.getFunctionShowStr());
                break;
            case "rule-members":
                res.put("refMember", fun.genRefMemberFirst(dimMembers(p.get("left"), "\\|"), modelCache, viewMap, new java.util.HashMap<>()));
                break;
            case "rule-runtime":
                res.put("realMembers", fun.analyzeRealMember(modelCache, viewMap, p.get("dim"), dimMembers(p.get("cur"), "\\|"),
                        new java.util.HashMap<>(), Long.valueOf(p.getOrDefault("dataset", "71")), !"false".equals(p.get("relationHasMem"))));
                break;
            default:
                fun.setBizRuleId(Long.parseLong(p.getOrDefault("rule", "0")));
                res.put("quotes", fun.genFunctionRefQuote(modelId, Long.valueOf(p.getOrDefault("range", "0")), fun.getBizRuleId()));
                res.put("row", fun.toDynamicObj());
        }
        return res;
    }

    /** The function JSON as the code reads it: nested functions and account as JSON strings, a member range as Base64. */
    private static String commonFunctionJson(String json) {
        com.alibaba.fastjson.JSONObject fun = com.alibaba.fastjson.JSON.parseObject(json);
        com.alibaba.fastjson.JSONObject vals = fun.getJSONObject("allVals");
        for (String key : vals == null ? new java.util.HashSet<String>() : new java.util.HashSet<>(vals.keySet())) {
            Object v = vals.get(key);
            if ("dimmemberrange".equals(key) && v instanceof com.alibaba.fastjson.JSONArray) {
                ArrayList<kd.epm.eb.common.dao.formula.MemberCondition> conds = new ArrayList<>();
                for (Object o : (com.alibaba.fastjson.JSONArray) v) {
                    com.alibaba.fastjson.JSONObject c = (com.alibaba.fastjson.JSONObject) o;
                    conds.add(new kd.epm.eb.common.dao.formula.MemberCondition(c.getString("number"), c.getString("range"),
                            c.getString("viewId"), c.getBoolean("remove")));
                }
                vals.put(key, kd.bos.dataentity.serialization.SerializationUtils.serializeToBase64(conds));
            } else if (v instanceof com.alibaba.fastjson.JSONObject) {
                vals.put(key, ((com.alibaba.fastjson.JSONObject) v).containsKey("functionName")
                        ? commonFunctionJson(((com.alibaba.fastjson.JSONObject) v).toJSONString()) : ((com.alibaba.fastjson.JSONObject) v).toJSONString());
            }
        }
        return fun.toJSONString();
    }

    /**
     * property-cache: the custom-property cache of model= (default 1): version, values with their global order, and the lookups
     * dim=, prop=, value=, member=, view=; then action=update|rebuild and the cache the next getOrCreate returns.
     */
    private static Map<String, Object> propertyCache(Map<String, String> p) {
        Long modelId = Long.valueOf(p.getOrDefault("model", "1"));
        String dim = p.getOrDefault("dim", "Entity");
        Long dimId = ModelCacheContext.getOrCreate(modelId).getDimension(dim).getId();
        kd.epm.eb.common.cache.propertycache.entity.MemberPropCache cache = kd.epm.eb.common.cache.propertycache.MemberPropCacheService.getOrCreate(modelId);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("versionId", cache.getVersionId());
        res.put("dimensions", cache.getDimensionNumbers());
        List<String> values = new ArrayList<>();
        cache.getPropValues().forEach(v -> values.add(v.getLongNumber() + " order " + v.getGlobalOrder() + " (" + v.getName() + ")"));
        res.put("values", values);
        res.put("relations", cache.getPropRelations().size());
        res.put("property", cache.getProperty(dim, p.get("prop")));
        kd.epm.eb.common.entity.property.CustomPropertyValue value = cache.getPropertyValue(dim, p.get("prop"), p.get("value"));
        res.put("value", value == null ? null : value.getLongNumber());
        if (value != null) {
            List<String> members = new ArrayList<>();
            cache.getMembersByPropValues(dimId,
                    p.containsKey("view") ? Long.valueOf(p.get("view")) : null, value.getId()).forEach(m -> members.add(m.getNumber()));
            res.put("membersWithValue", members);
        }
        if (p.containsKey("member")) {
            value = cache.getPropertyValueByMemNumber(dim, p.get("prop"), p.get("member"));
            res.put("valueOfMember", value == null ? null : value.getLongNumber());
        }
        res.put("dimVersion", kd.epm.eb.common.cache.propertycache.MemberPropCacheService.getVersion(modelId, dimId));
        if (p.containsKey("action")) {
            if ("rebuild".equals(p.get("action"))) {
                kd.epm.eb.common.cache.propertycache.MemberPropCacheService.rebulid(modelId);
            } else {
                kd.epm.eb.common.cache.propertycache.MemberPropCacheService.updateVersion(modelId);
            }
            kd.epm.eb.common.cache.propertycache.entity.MemberPropCache next = kd.epm.eb.common.cache.propertycache.MemberPropCacheService.getOrCreate(modelId);
            res.put("after " + p.get("action"), Map.of("reloaded", next != cache, "versionId", next.getVersionId(),
                    "dimVersion", kd.epm.eb.common.cache.propertycache.MemberPropCacheService.getVersion(modelId, dimId),
                    "dimVersionByCache", kd.epm.eb.common.cache.propertycache.MemberPropCacheService.getVersionByCache(modelId, dimId)));
        }
        return res;
    }

    /**
     * cube: CubeUtils action= on model= (default 1) with dim=, view=, dataset=, member= (ids); prints the versions in the
     * tables and caches, whether the model cache was dropped, the events posted and the centralized ranges afterwards.
     * The OLAP calls are logged (stderr) by the DispatchServiceHelper stand-in.
     */
    private static Map<String, Object> cube(Map<String, String> p) throws Exception {
        Long modelId = p.containsKey("model") ? Long.valueOf(p.get("model")) : 1L;
        Long dimId = p.containsKey("dim") ? Long.valueOf(p.get("dim")) : null;
        Long viewId = p.containsKey("view") ? Long.valueOf(p.get("view")) : null;
        Long datasetId = p.containsKey("dataset") ? Long.valueOf(p.get("dataset")) : null;
        List<Object> events = java.util.Collections.synchronizedList(new ArrayList<>());
        kd.epm.eb.common.eventbus.EventBusUtil.register(new Object() {
            @com.google.common.eventbus.Subscribe
            public void on(kd.epm.eb.common.eventbus.event.MemberChangeEvent e) {
                events.add(e.toString());
            }
        });
        IModelCacheHelper before = ModelCacheContext.getOrCreate(modelId);
        kd.epm.eb.common.utils.CubeUtils cube = kd.epm.eb.common.utils.CubeUtils.get();
        Object result = null;
        switch (p.getOrDefault("action", "updateCubeVersion")) {
            case "updateCubeVersion": kd.epm.eb.common.utils.CubeUtils.updateCubeVersion(modelId); break;
            case "updateDimensionVersion": kd.epm.eb.common.utils.CubeUtils.updateDimensionVersion(modelId, dimId); break;
            case "checkMember": cube.checkMember(kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(Long.valueOf(p.get("member")), "epm_member")); break;
            case "checkDimension": cube.checkDimension(modelId, dimId, viewId); break;
            case "checkDataset": cube.checkDataset(modelId, datasetId); break;
            case "checkCube": cube.checkCube(modelId); break;
            case "deleteDimension": cube.deleteDimension(modelId, dimId); break;
            case "deleteView": cube.deleteView(modelId, dimId, viewId); break;
            case "deleteDataSet": cube.deleteDataSet(modelId, datasetId); break;
            case "deleteCube": cube.deleteCube(modelId); break;
            case "checkDeleteDimension": cube.checkDeleteDimension(modelId, datasetId, dimId); break;
            case "checkDeleteView": cube.checkDeleteView(modelId, dimId, viewId); break;
            case "checkDeleteDataSet": result = cube.checkDeleteDataSet(modelId, datasetId); break;
            case "checkDeleteModel": cube.checkDeleteModel(kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(modelId, "epm_model")); break;
            case "clearCentralizedCache": kd.epm.eb.common.utils.CubeUtils.clearCentralizedCache(modelId, dimId); break;
            default: throw new IllegalArgumentException("unknown action " + p.get("action"));
        }
        Thread.sleep(500); // lets the queued OLAP calls and the posted events run
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("result", result);
        commonVersion(res, "t_eb_model", modelId);
        if (dimId != null) {
            commonVersion(res, "t_eb_dimension", dimId);
            res.put("dimensionVersionNo", kd.epm.eb.common.utils.CubeUtils.getDimensionVersionNo(dimId));
        }
        if (viewId != null) {
            commonVersion(res, "t_eb_dimensionview", viewId);
        }
        res.put("cachedModelVersion", kd.epm.eb.common.utils.cache.Cache.get().get(kd.epm.eb.common.utils.CubeUtils.getCacheModelIdKey(modelId)));
        res.put("modelCacheReloaded", before != ModelCacheContext.getOrCreate(modelId));
        res.put("events", events);
        res.put("centralizedRanges", DB.query(null, "select fid, fentityrangenumbers, frangenumbers from t_eb_centralized_range order by fid", rs -> {
            List<String> rows = new ArrayList<>();
            while (rs.next()) {
                rows.add(rs.getLong(1) + " entity=[" + rs.getString(2) + "] range=[" + rs.getString(3) + "]");
            }
            return rows;
        }));
        return res;
    }

    private static void commonVersion(Map<String, Object> res, String table, Long id) {
        res.put(table + ".fversion", DB.query(null, "select fversion from " + table + " where fid = ?", new Object[]{id},
                rs -> rs.next() ? rs.getObject(1) : null));
    }

    /** set-functions: Sibling(dim, member) as XRange's first set and member2 of dim2 as its second, checked under tool=, analysed from left=Dim:Member. */
    private static Map<String, Object> setFunctions(Map<String, String> p) {
        Long datasetId = Long.valueOf(p.getOrDefault("dataset", "71"));
        kd.epm.eb.common.cache.IModelCacheHelper modelCache =
                kd.epm.eb.common.cache.ModelCacheContext.getOrCreate(Long.valueOf(p.getOrDefault("model", "1")));
        kd.epm.eb.olap.impl.execute.impl.expr.expr.SiblingFun sibling = new kd.epm.eb.olap.impl.execute.impl.expr.expr.SiblingFun();
        sibling.setDimNumber(p.get("dim"));
        sibling.setMemberExpr(new kd.epm.eb.olap.impl.execute.impl.expr.expr.SingleMemberExpr(p.get("member")));
        kd.epm.eb.olap.impl.execute.impl.expr.expr.XRangeFun xrange = new kd.epm.eb.olap.impl.execute.impl.expr.expr.XRangeFun();
        xrange.setDimNumber(p.get("dim"));
        xrange.setDimNumber2(p.get("dim2"));
        xrange.setSetFun(sibling);
        xrange.setSetFun2(new kd.epm.eb.olap.impl.execute.impl.expr.expr.SingleMemberExpr(p.get("member2")));
        java.util.Set<String> datasetDims = new java.util.LinkedHashSet<>(Arrays.asList(modelCache.getDimensionNums(datasetId)));
        Map<String, java.util.Set<String>> left = dimMembers(p.get("left"), ",");
        kd.epm.eb.olap.impl.bizrule.entity.RuleDto rule = new kd.epm.eb.olap.impl.bizrule.entity.RuleDto(0L, "XRange", xrange.toMdx(null), true, "", left);
        rule.setViewMap(modelCache.getViewsByDataSet(datasetId));
        kd.epm.eb.olap.impl.execute.impl.Evaluator evaluator = new kd.epm.eb.olap.impl.execute.impl.Evaluator(modelCache, rule);
        kd.epm.eb.olap.impl.execute.impl.expr.panel.PanelEnvironment panelEnv = new kd.epm.eb.olap.impl.execute.impl.expr.panel.PanelEnvironment(modelCache);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("siblingMdx", sibling.toMdx(panelEnv));
        res.put("xrangeMdx", xrange.toMdx(panelEnv));
        List<String> panels = new ArrayList<>();
        xrange.toPanel(panelEnv).forEach(panel -> panels.add(panel.getType() + " " + String.join("", panel.getShowStrings())));
        res.put("xrangePanels", panels);
        try {
            xrange.doCheck(new kd.epm.eb.olap.impl.execute.impl.CheckEnvironment(modelCache,
                    kd.epm.eb.common.rule.edit.ToolEnum.valueOf(p.getOrDefault("tool", "MathFunction")), datasetDims));
            res.put("check", "ok");
        } catch (KDBizException e) {
            res.put("check", e.getMessage());
        }
        res.put("siblingRange", sibling.analyzeRange(left, evaluator));
        res.put("xrangeRange", xrange.analyzeRange(left, evaluator));
        java.util.Set<String> enlargeDims = p.containsKey("enlarge") ? new java.util.LinkedHashSet<>(Arrays.asList(p.get("enlarge").split(","))) : datasetDims;
        res.put("ruleEnlarge", xrange.checkRuleEnlarge(new kd.epm.eb.olap.impl.execute.RuleEnlargeEvaluator(enlargeDims)));
        return res;
    }

    /** metric-enum: the metric enums of the given .xlsx files, with the rows each workbook reported. */
    private static Map<String, Object> metricEnum(List<String> paths) throws Exception {
        List<org.apache.poi.ss.usermodel.Workbook> workbooks = new ArrayList<>();
        for (String path : paths) {
            workbooks.add(org.apache.poi.ss.usermodel.WorkbookFactory.create(new java.io.File(path), null, true));
        }
        List<kd.epm.eb.olap.service.view.valid.ValidResult<String>> valids = new ArrayList<>();
        kd.epm.eb.common.utils.LogStats stats = new kd.epm.eb.common.utils.LogStats("metric-enum import");
        List<Map<String, String>> rows = new kd.epm.eb.olap.service.view.handler.MetricEnumExcelmportHandler(
                new kd.epm.eb.olap.service.view.context.SaveMemberContext()).execute(workbooks, valids, stats);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("rows", rows);
        List<Object> reported = new ArrayList<>();
        valids.forEach(v -> reported.add(v.getValidResults()));
        res.put("rowErrorsPerWorkbook", reported);
        return res;
    }

    /** member-import: the flags of one imported member row against the saved member (and its place in view=ID). */
    private static Map<String, Object> memberImport(Map<String, String> p) {
        kd.epm.eb.olap.service.view.context.SaveMemberContext context = new kd.epm.eb.olap.service.view.context.SaveMemberContext();
        kd.epm.eb.olap.service.view.bean.vo.MemberExcelVO vo = new kd.epm.eb.olap.service.view.bean.vo.MemberExcelVO();
        vo.setNumber(p.get("number"));
        vo.setName(p.get("name"));
        vo.setParentNumber(p.get("parent"));
        vo.transAggoprt(p.getOrDefault("aggoprt", ""), context);
        String dim = p.get("dim");
        Long viewId = p.containsKey("view") ? Long.valueOf(p.get("view")) : null;
        if (p.containsKey("viewparent")) {
            kd.bos.dataentity.entity.DynamicObject parent = kd.bos.servicehelper.QueryServiceHelper.queryOne("epm_member", "id",
                    new kd.bos.orm.query.QFilter("dimension.number", "=", dim).and("number", "=", p.get("viewparent")).toArray());
            vo.setViewParentId(parent == null ? null : parent.getLong("id"));
        }
        vo.checkAddNewOrUpdate(context.getVoAssistUtils(), olapExprSaved(dim, vo.getNumber(), null));
        if (viewId != null) {
            vo.checkAddNewOrUpdateByView(context.getVoAssistUtils(), olapExprSaved(dim, vo.getNumber(), viewId));
        }
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("aggoprt", vo.getAggoprt());
        res.put("addNew", vo.isAddNew());
        res.put("update", vo.isUpdate());
        res.put("addNewView", vo.isAddNewView());
        res.put("updateView", vo.isUpdateView());
        res.put("memberSourceIndex", vo.getMemberSourceIndex());
        return res;
    }

    /** The saved member of a dimension (viewId null) or of a view, as the import compares it; null when not saved there. */
    private static kd.epm.eb.olap.service.view.bean.DimensionViewMember olapExprSaved(String dim, String number, Long viewId) {
        kd.bos.dataentity.entity.DynamicObject m = kd.bos.servicehelper.QueryServiceHelper.queryOne("epm_member", "id,name,parent,parent.number,aggoprt",
                new kd.bos.orm.query.QFilter("dimension.number", "=", dim).and("number", "=", number).toArray());
        if (m == null) {
            return null;
        }
        kd.epm.eb.olap.service.view.bean.DimensionViewMember saved = new kd.epm.eb.olap.service.view.bean.DimensionViewMember();
        saved.setName(m.getString("name"));
        saved.setParentNumber(m.getString("parent.number"));
        saved.setAggoprt(m.getString("aggoprt"));
        saved.setParentId(m.get("parent") == null ? null : m.getLong("parent"));
        if (viewId != null) {
            kd.bos.dataentity.entity.DynamicObject vm = kd.bos.servicehelper.QueryServiceHelper.queryOne("epm_dimviewmember", "parent",
                    new kd.bos.orm.query.QFilter("dimensionview", "=", viewId).and("member", "=", m.getLong("id")).toArray());
            if (vm == null) {
                return null;
            }
            saved.setParentId(vm.get("parent") == null ? null : vm.getLong("parent"));
        }
        return saved;
    }

    /** template-switches: the four switches of each template id given (a missing id or row gives the defaults). */
    private static Map<String, Object> templateSwitches(List<String> ids) {
        Map<String, Object> res = new LinkedHashMap<>();
        for (String id : ids) {
            Long templateId = "null".equals(id) ? null : Long.valueOf(id);
            Map<String, Boolean> switches = new LinkedHashMap<>();
            switches.put("runRule", kd.epm.eb.olap.utils.TemplateParamUtils.getRunRuleBoolean(templateId));
            switches.put("runExamine", kd.epm.eb.olap.utils.TemplateParamUtils.getRunExamineBoolean(templateId));
            switches.put("virtualMode", kd.epm.eb.olap.utils.TemplateParamUtils.getVirtualModeSwitch(templateId));
            switches.put("syncCalcRule", kd.epm.eb.olap.utils.TemplateParamUtils.getSyncCalcRule(templateId));
            res.put(id, switches);
        }
        return res;
    }

    /** data-container: the cells (JSON list of {r, c, v}) given to a data spread container by updateCellValue, and as ECells by updateCellValue2. */
    public static Map<String, Object> dataContainer(String cellsJson) {
        List<Map<String, Object>> cells = com.alibaba.fastjson.JSON.parseObject(cellsJson,
                new com.alibaba.fastjson.TypeReference<List<Map<String, Object>>>() { });
        DataSpreadContainer byMap = new DataSpreadContainer();
        byMap.updateCellValue(cells);
        List<ECell> eCells = new ArrayList<>();
        for (Map<String, Object> cell : cells) {
            ECell eCell = new ECell((Integer) cell.get("r"), (Integer) cell.get("c"));
            Object v = cell.get("v");
            // a sheet holds an OADate text as a date (type 12); text that is no OADate number stays text, as getDateFromStr keeps it
            boolean oaDate = v instanceof String && DataSpreadContainer.getOADate((String) v) != null;
            try {
                eCell.setValue(oaDate ? DataSpreadContainer.oaDateToDate((String) v) : v);
            } catch (NumberFormatException e) {
                eCell.setValue(v);
            }
            eCells.add(eCell);
        }
        DataSpreadContainer byCell = new DataSpreadContainer();
        byCell.updateCellValue2(eCells);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("updateCellValue", new TreeMap<>(byMap.getDataMap()));
        out.put("updateCellValue2", new TreeMap<>(byCell.getDataMap()));
        return out;
    }

    /** spread-json: prints toJson of the manager below ("new": with the new serial), returns its sheet's cells as read back. */
    public static List<Map<String, Object>> spreadJson(boolean newSerial) throws IOException {
        String json = EbSpreadManagerSerializerUtil.toJson(spreadManager(newSerial));
        System.out.println(json);
        List<Map<String, Object>> cells = new ArrayList<>();
        for (List<ECell> row : readSheets(json).get(0).getTable()) {
            for (ECell c : row) {
                if (c != null) {
                    StyleCell sc = (StyleCell) c;
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("r", c.getRow());
                    m.put("c", c.getCol());
                    m.put("vt", c.getVariant() == null ? null : c.getVariant().getVt());
                    m.put("v", c.getValue());
                    m.put("ub", c.getUserObject());
                    m.put("f", c.getFormula());
                    m.put("ti", sc.getTextIndent() == 0 ? null : sc.getTextIndent());
                    m.put("fm", sc.getFormatter());
                    m.put("ft", sc.getFont());
                    m.values().removeIf(java.util.Objects::isNull);
                    cells.add(m);
                }
            }
        }
        return cells;
    }

    /** A spread manager over the seeded model 1 and its dataset 71, with a small style-cell sheet: headers named from the model, typed values, a formula. */
    public static EbSpreadManager spreadManager(boolean newSerial) {
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1L);
        EbSpreadManager sm = model1Manager(cache);
        sm.setNewSerial(newSerial);
        sm.setMetricColIndex(3);
        sm.setDimMemDefaultDisplayType(2);
        sm.setEbook(new EBook(new String[]{"Sheet1"}));
        ISheet sheet = sm.getEbook().getSheet(0);
        sheet.setStyleCell(true);
        sheet.setDimRowStart(0);
        sheet.setDimColStart(0);
        sheet.setValueAreaRowStart(1);
        sheet.setValueAreaColStart(1);
        String[][] headers = {{"0", "1", "Account", "A0101"}, {"0", "2", "Account", "A0102"}, {"0", "3", "Metric", "Money"},
                {"1", "0", "BudgetPeriod", "FY2024.M01"}, {"2", "0", "BudgetPeriod", "FY2024.M02"}};
        for (String[] h : headers) {
            ECell cell = sheet.getECell(Integer.parseInt(h[0]), Integer.parseInt(h[1]));
            cell.setValue(cache.getMember(h[2], sm.getDimemsionViews().get(h[2]), h[3]).getName());
            cell.setUserObject("dimnumber", h[2]);
            cell.setUserObject("number", h[3]);
        }
        ((StyleCell) sheet.getECell(2, 0)).setTextIndent(1);
        ((StyleCell) sheet.getECell(1, 0)).setFont("10pt Microsoft YaHei");
        sheet.getECell(1, 1).setValue(new BigDecimal("12.50"));
        sheet.getECell(1, 2).setValue(7L);
        sheet.getECell(1, 3).setFormula("SUM(B2:C2)");
        sheet.getECell(2, 1).setValue(3);
        sheet.getECell(2, 2).setValue(true);
        sheet.getECell(2, 3).setValue(new Date(1706745600000L));
        ((StyleCell) sheet.getECell(2, 3)).setFormatter("yyyy-MM-dd");
        for (int r = 1; r <= 2; r++) {
            for (int c = 1; c <= 3; c++) {
                sheet.getECell(r, c).setUserObject("Metric", "Money");
            }
        }
        return sm;
    }

    /** A spread manager of the seeded model 1 (cache) and its dataset 71. */
    private static EbSpreadManager model1Manager(IModelCacheHelper cache) {
        EbSpreadManager sm = new EbSpreadManager();
        sm.setModelobj(new BaseEntry(cache.getModelobj().getId(), cache.getModelobj().getNumber()));
        sm.setDatasetid(71L);
        sm.setBusModelid(cache.getBusModelByDataSet(71L));
        sm.setDimemsionViews(cache.getViewsByDataSet(71L));
        return sm;
    }

    /** The sheets of a spread manager's JSON, read by ESheetDeSerializer. */
    public static List<ISheet> readSheets(String json) throws IOException {
        ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
        JsonNode root = mapper.readTree(json);
        DeserializationContext ctx = ((DefaultDeserializationContext) mapper.getDeserializationContext())
                .createInstance(mapper.getDeserializationConfig(), mapper.treeAsTokens(root), mapper.getInjectableValues());
        ESheetDeSerializer reader = new ESheetDeSerializer(ctx);
        List<ISheet> sheets = new ArrayList<>();
        for (JsonNode sheetNode : root.get("book")) {
            sheets.add(reader.readSheet(sheetNode));
        }
        return sheets;
    }

    /** "Dim:m1,m2;Dim2:m3" (members split by the regex sep) as dimension -> members, in order. */
    public static Map<String, java.util.Set<String>> dimMembers(String text, String sep) {
        Map<String, java.util.Set<String>> map = new LinkedHashMap<>();
        for (String part : text == null ? new String[0] : text.split(";")) {
            if (part.contains(":")) {
                String[] kv = part.split(":", 2);
                map.put(kv[0].trim(), new java.util.LinkedHashSet<>(Arrays.asList(kv[1].trim().split(sep))));
            }
        }
        return map;
    }

    /** report: query|export|float|check on report template=ID (scope= base= float= fixed= sections= top=true cache=). */
    public static Object reportQuery(String mode, Map<String, String> p) {
        kd.epm.eb.olap.service.OlapReportService service = kd.epm.eb.olap.service.OlapReportService.getInstance();
        long template = Long.parseLong(p.getOrDefault("template", "81"));
        Long model = Long.valueOf(p.getOrDefault("model", "1"));
        Long dataset = Long.valueOf(p.getOrDefault("dataset", "71"));
        Map<String, java.util.Set<String>> scope = dimMembers(p.get("base"), ",");
        scope.putAll(dimMembers(p.get("scope"), ","));
        try {
            switch (mode) {
                case "float":
                    List<List<String>> sections = new ArrayList<>();
                    for (String s : p.getOrDefault("sections", "").split(";")) {
                        sections.add(Arrays.asList(s.split(",")));
                    }
                    kd.epm.eb.olap.service.request.FloatQueryRequest fr = new kd.epm.eb.olap.service.request.FloatQueryRequest(model, dataset,
                            "F1", 1, scope, Arrays.asList(p.getOrDefault("float", "Account").split(",")),
                            new kd.epm.eb.olap.service.request.FloatQueryRequest.FixedDim(Arrays.asList(p.getOrDefault("fixed", "").split(",")), sections));
                    fr.setRangeType(1);
                    fr.setFilterTopItems(Boolean.parseBoolean(p.get("top")));
                    return service.getFloatMember(template, new ArrayList<>(Arrays.asList(fr)), true);
                case "check":
                    olapPublishing(p, "cache");
                    service.checkBindRuleToTemplate(model, Long.valueOf(p.getOrDefault("bizmodel", "61")), template);
                    return "not publishing";
                default:
                    kd.epm.eb.olap.service.request.QueryRequest qr = new kd.epm.eb.olap.service.request.QueryRequest(model, dataset, scope);
                    List<kd.epm.eb.olap.service.request.QueryRequest> list = new ArrayList<>(Arrays.asList(qr));
                    return ("export".equals(mode) ? service.export(template, list) : service.reportQuery(template, list, true))
                            .stream().map(String::valueOf).collect(java.util.stream.Collectors.toList());
            }
        } catch (KDBizException e) {
            return "error: " + e.getMessage();
        }
    }

    /** report-save: saves cell="Dim:m;..=value" (each joined to base=) from template=ID; publishing=IDS marks templates being published. */
    public static Object reportSave(List<String> args) {
        Map<String, String> p = params(args);
        Map<String, String> base = new LinkedHashMap<>();
        dimMembers(p.get("base"), ",").forEach((d, m) -> base.put(d, m.iterator().next()));
        List<kd.epm.eb.common.olapdao.BGCell> cells = new ArrayList<>();
        for (String cell : all(args, "cell")) {
            int eq = cell.lastIndexOf('=');
            Map<String, String> members = new LinkedHashMap<>(base);
            dimMembers(cell.substring(0, eq), ",").forEach((d, m) -> members.put(d, m.iterator().next()));
            cells.add(new kd.epm.eb.common.olapdao.BGCell(members, cell.substring(eq + 1)));
        }
        olapPublishing(p, "publishing");
        kd.epm.eb.olap.service.request.SaveRequest request = new kd.epm.eb.olap.service.request.SaveRequest(
                Long.valueOf(p.getOrDefault("model", "1")), Long.valueOf(p.getOrDefault("dataset", "71")), cells);
        request.setValidPerm(true);
        try {
            return kd.epm.eb.olap.service.OlapReportService.getInstance().reportSave(new kd.epm.eb.olap.impl.bizrule.entity.RuleTemplateInfo(
                    request.getModelId(), Long.valueOf(p.getOrDefault("template", "81"))), Arrays.asList(request))
                    .stream().map(String::valueOf).collect(java.util.stream.Collectors.toList());
        } catch (KDBizException e) {
            return "error: " + e.getMessage();
        }
    }

    /** Marks the templates given in param (ids, or the cache key itself for all) as having their rules published now. */
    private static void olapPublishing(Map<String, String> p, String param) {
        if (p.containsKey(param)) {
            kd.epm.eb.common.utils.cache.Cache.get().set("CACHE_BIND_RULE_TO_TEMPLATE_" + p.getOrDefault("bizmodel", "61"), p.get(param));
        }
    }

    /** examine-result, dimension-detail: opens the form with key=value custom params (model, modelId, dataSetId as longs; allDimNum a JSON object), then each click=KEY. */
    public static Map<String, Object> formsOpen(AbstractFormPlugin plugin, String formId, List<String> args) {
        Map<String, Object> custom = new LinkedHashMap<>(params(args));
        custom.remove("click");
        for (String k : new String[]{"model", "modelId", "dataSetId"}) {
            custom.computeIfPresent(k, (key, v) -> Long.valueOf((String) v));
        }
        custom.computeIfPresent("allDimNum", (key, v) -> com.alibaba.fastjson.JSON.parseObject((String) v, Map.class));
        return openForm(plugin, formId, custom, all(args, "click").toArray(new String[0])).told();
    }

    /** fix-locks, sheet-locks: the lock controllers named in run= (comma list, each given the chain's context in turn as a report does). */
    private static kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl locksController(String name, kd.bos.form.IFormView view,
            String report, kd.epm.eb.common.approveBill.Entity.ApproveBillInfo bill) {
        switch (name) {
            case "AllCell": return new kd.epm.eb.spread.command.lockcontroller.lockcell.AllCellLockController();
            case "ApproveNeedLock": return new kd.epm.eb.spread.command.lockcontroller.lockcell.ApproveNeedLockCellController(report, view, bill);
            case "AdjustDecompose": return new kd.epm.eb.spread.command.lockcontroller.lockcell.AdjustDecomposeCellLockController(view, bill);
            case "DimRelation": return new kd.epm.eb.spread.command.lockcontroller.lockcell.fix.DimRelationLockController(view);
            case "TaskFlow": return new kd.epm.eb.spread.command.lockcontroller.lockcell.TaskFlowLockCellController(view);
            case "PageViewDimNoLeaf": return new kd.epm.eb.spread.command.lockcontroller.lockcell.PageViewDimNoLeafController(view);
            case "NoLeaf": return new kd.epm.eb.spread.command.lockcontroller.lockcell.NoLeafCellLockController();
            case "RealNoLeaf": return new kd.epm.eb.spread.command.lockcontroller.lockcell.RealNoLeafCellLockController();
            case "Roll": return new kd.epm.eb.spread.command.lockcontroller.lockcell.RollCellLockController();
            case "ActualChanges": return new kd.epm.eb.spread.command.lockcontroller.lockcell.ActualChangesLeafCellLockController();
            case "DataLock": return new kd.epm.eb.spread.command.lockcontroller.lockcell.DataLockCellLockController();
            case "FixPageViewDimNoLeaf": return new kd.epm.eb.spread.command.lockcontroller.lockcell.fix.FixPageViewDimNoLeafController(view);
            case "FixNoLeaf": return new kd.epm.eb.spread.command.lockcontroller.lockcell.fix.FixNoLeafCellLockController();
            case "FixDataLock": return new kd.epm.eb.spread.command.lockcontroller.lockcell.fix.FixDataLockCellLockController();
            case "FixMetric": return new kd.epm.eb.spread.command.lockcontroller.lockcell.fix.FixMetricCellLockController();
            case "FixApproveNeedLock": return new kd.epm.eb.spread.command.lockcontroller.lockcell.fix.FixApproveNeedLockCellController(report, view, bill);
            default: throw new IllegalArgumentException("unknown lock controller " + name);
        }
    }

    /**
     * fix-locks, sheet-locks: what a report opening the manager gives it: report=ID (report process, default 902),
     * process=report:ID|task:ID, pages=Dim:Member,... (a Metric member takes metricuse=).
     */
    private static void locksReport(EbSpreadManager sm, Map<String, String> p) {
        sm.setReportProcessId(Long.valueOf(p.getOrDefault("report", "902")));
        if (p.containsKey("process")) {
            sm.setProcessType(p.get("process").split(":")[0]);
            sm.setProcessId(Long.valueOf(p.get("process").split(":")[1]));
        }
        sm.setPageViewDims(locksPages(p.getOrDefault("pages", "Entity:E010101,DataType:Budget,Version:V01"), p.get("metricuse")));
    }

    /**
     * fix-locks: a fixed spread manager of model 1, dataset 71 (see locksReport): one area "A1" with its data at (2, 2),
     * rowdim=/rows=, coldim=/cols= the members down and across, area=Dim:Member,... its own page members, userstyle=true.
     */
    public static EbSpreadManager locksManager(Map<String, String> p) {
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1L);
        EbSpreadManager sm = model1Manager(cache);
        sm.setModelCacheHelper(cache);
        sm.setMemberPerm(new kd.epm.eb.common.permission.MemberPermCache(1L, RequestContext.get().getCurrUserId()));
        locksReport(sm, p);
        List<String> rows = Arrays.asList(p.getOrDefault("rows", "A0101,A0102,A0201").split(","));
        List<String> cols = Arrays.asList(p.getOrDefault("cols", "FY2024.M01,FY2024.M02").split(","));
        List<String> rowDims = Arrays.asList(p.getOrDefault("rowdim", "Account"));
        List<String> colDims = Arrays.asList(p.getOrDefault("coldim", "BudgetPeriod"));
        int start = 2;
        kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager area = new kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager();
        area.setAreaIndex("A1");
        area.setAreaRange(new kd.epm.eb.common.utils.RangeModel(0, 0, start + cols.size() - 1, start + rows.size() - 1));
        area.setValueAreaStart(new kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager.ValueArea(start, start, start, start));
        area.setUserStyle(Boolean.parseBoolean(p.get("userstyle")));
        area.setAreaPageViewDims(p.containsKey("area") ? locksPages(p.get("area"), null) : new LinkedHashMap<>());
        area.setRowpartitionDims(rowDims);
        area.setColpartitionDims(colDims);
        area.setRowpartitionDimMems(locksMembers(rows));
        area.setColpartitionDimMems(locksMembers(cols));
        area.setRowHeaders(Arrays.asList(locksHeader(rowDims.get(0))));
        area.setColHeaders(Arrays.asList(locksHeader(colDims.get(0))));
        sm.setMultiAreaManager(new ArrayList<>(Arrays.asList(area)));
        return sm;
    }

    private static Map<String, kd.epm.eb.spread.template.dimension.PageViewDimMember> locksPages(String pages, String metricUse) {
        Map<String, kd.epm.eb.spread.template.dimension.PageViewDimMember> map = new LinkedHashMap<>();
        for (String page : pages.split(",")) {
            kd.epm.eb.spread.template.dimension.PageViewDimMember member = new kd.epm.eb.spread.template.dimension.PageViewDimMember(page.split(":")[1]);
            member.setUse("Metric".equals(page.split(":")[0]) ? metricUse : null);
            map.put(page.split(":")[0], member);
        }
        return map;
    }

    private static List<List<kd.epm.eb.spread.template.spreadmanager.CellDimMember>> locksMembers(List<String> numbers) {
        List<List<kd.epm.eb.spread.template.spreadmanager.CellDimMember>> members = new ArrayList<>();
        numbers.forEach(n -> members.add(new ArrayList<>(Arrays.asList(new kd.epm.eb.spread.template.spreadmanager.CellDimMember(n, false)))));
        return members;
    }

    private static kd.epm.eb.spread.template.headerarea.IHeaderInfo locksHeader(String dimNumber) {
        return new kd.epm.eb.spread.template.headerarea.IHeaderInfo() {
            public String getType() { return "Dimension"; }
            public String getNumber() { return dimNumber; }
        };
    }

    /** The view a report form gives its lock controllers: period=ID as the current period, inbill=true when opened in an approval bill. */
    public static StandInFormView locksView(Map<String, String> p) {
        StandInFormView view = new StandInFormView(new FormShowParameter(), null);
        view.getPageCache().put("CURRENT_PERIOD", p.getOrDefault("period", "0"));
        if (p.containsKey("inbill")) {
            view.getPageCache().put("inProcessApproveBill", p.get("inbill"));
        }
        return view;
    }

    /** fix-locks, sheet-locks: runs the controllers of run= in turn (runStops runs one on the context) until one stops the command. */
    private static Map<String, Object> locksRun(Map<String, String> p, EbSpreadManager sm, StandInFormView view,
            java.util.function.Predicate<kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl> runStops) {
        kd.epm.eb.common.approveBill.Entity.ApproveBillInfo bill = p.containsKey("bill")
                ? new kd.epm.eb.common.approveBill.Entity.ApproveBillInfo(Long.valueOf(p.get("bill"))) : null;
        List<String> ran = new ArrayList<>();
        boolean stop = false;
        for (String name : p.getOrDefault("run", "AllCell").split(",")) {
            ran.add(name);
            stop = runStops.test(locksController(name, view, String.valueOf(sm.getReportProcessId()), bill));
            if (stop) {
                break;
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("ran", ran);
        out.put("stop", stop);
        return out;
    }

    /** fix-locks: runs run= on a FixSpreadLockContext of template=ID (default 801) and returns the area styles, the stop flag and params. */
    public static Map<String, Object> fixLocks(Map<String, String> p) {
        EbSpreadManager sm = locksManager(p);
        kd.epm.eb.spread.template.afix.FixTemplateModel template = new kd.epm.eb.spread.template.afix.FixTemplateModel();
        template.setModelId(1L);
        template.setTemplateBaseInfo(new kd.epm.eb.spread.template.TemplateBaseInfo());
        template.getTemplateBaseInfo().setId(Long.valueOf(p.getOrDefault("template", "801")));
        kd.epm.eb.spread.command.lockcontroller.FixSpreadLockContext context = new kd.epm.eb.spread.command.lockcontroller.FixSpreadLockContext(sm, template);
        StandInFormView view = locksView(p);
        Map<String, Object> out = locksRun(p, sm, view, c -> {
            c.controlfix(context);
            return context.isStopcommand();
        });
        out.put("params", context.getParams());
        out.put("areasStyles", context.getAreasStyles());
        out.put("reoportIsLock", view.getPageCache().get("reoportIsLock"));
        return out;
    }

    /**
     * sheet-locks: lays dynamic template=ID (default 811) out on a style-cell sheet as a dynamic report does (see locksReport),
     * runs run= on its SpreadLockContext and returns the locked cells, the stop flag, params and the sheet's locked StyleCells.
     */
    public static Map<String, Object> sheetLocks(Map<String, String> p) {
        kd.epm.eb.spread.template.ITemplateModel template = kd.epm.eb.spread.template.TemplateModel.load(Long.valueOf(p.getOrDefault("template", "811")));
        EbSpreadManager sm = new EbSpreadManager();
        sm.setEbook(new EBook(new String[]{"Sheet1"}));
        sm.getEbook().getSheet(0).setStyleCell(true);
        sm.buildReportManager(template);
        locksReport(sm, p);
        kd.epm.eb.spread.command.lockcontroller.SpreadLockContext context = new kd.epm.eb.spread.command.lockcontroller.SpreadLockContext(sm, template);
        StandInFormView view = locksView(p);
        Map<String, Object> out = locksRun(p, sm, view, c -> {
            c.control(context);
            return context.isStopcommand();
        });
        List<String> locked = new ArrayList<>();
        for (List<ECell> row : sm.getEbook().getSheet(0).getTable()) {
            for (ECell cell : row) {
                if (cell instanceof StyleCell && ((StyleCell) cell).isLocked()) {
                    locked.add(cell.getRow() + "," + cell.getCol() + " " + ((StyleCell) cell).getBackColor());
                }
            }
        }
        out.put("params", context.getParams());
        out.put("lockCells", context.getLockCells());
        out.put("lockedStyleCells", locked);
        out.put("reoportIsLock", view.getPageCache().get("reoportIsLock"));
        return out;
    }

    /**
     * examine-check: runs the examine-check command as the task plugin would, on report process=ID with key= (examine_check by
     * default); the other args go to the page cache, except filter=Entity:NUMBER:RANGE[:remove];... which becomes the
     * report's filter cache. Prints the check range sent to the engine and what the view was told.
     */
    public static Map<String, Object> examineCheck(Map<String, String> p) {
        StandInFormView view = new StandInFormView(new FormShowParameter(), null);
        Map<String, String> cache = new LinkedHashMap<>(p);
        Long processId = Long.valueOf(cache.remove("process"));
        String key = cache.containsKey("key") ? cache.remove("key") : "examine_check";
        String filter = cache.remove("filter");
        view.getPageCache().put(cache);
        if (filter != null) {
            java.util.HashMap<String, List<kd.epm.eb.common.dao.formula.MemberCondition>> filters = new java.util.HashMap<>();
            for (String cond : filter.split(";")) {
                String[] c = cond.split(":");
                filters.computeIfAbsent(c[0], k -> new ArrayList<>()).add(new kd.epm.eb.common.dao.formula.MemberCondition(
                        c[1], c[2], null, c.length > 3 && "remove".equals(c[3])));
            }
            view.getPageCache().put(cache.get("current_report_id") + "filterMemberCache",
                    kd.epm.eb.common.utils.ObjectSerialUtil.toByteSerialized(filters));
        }
        new kd.epm.eb.formplugin.task.command.BgExamineCheckCommand(key)
                .execute(new kd.epm.eb.formplugin.task.ReportFillingTaskPlugin(view, processId));
        kd.epm.eb.common.examine.request.SingleExamineCheckRequest sent =
                kd.epm.eb.business.examinev2.service.ExamineCheckServiceImpl.getInstance().takeLastRequest();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("checkRange", sent == null ? null : sent.getReportCheckRange());
        Map<String, Object> told = view.told();
        told.remove("pageCache");
        out.put("view", told);
        return out;
    }

    /** A fresh database: drops everything, runs /schema.sql from the classpath, then the seed file (unless "-"); sets the current user. */
    public static void setUp(String seedPath, long userId) {
        EntitySql.clearMeta();
        DB.withConnection(con -> {
            con.createStatement().execute("DROP ALL OBJECTS");
            try (InputStream in = Example.class.getResourceAsStream("/schema.sql")) {
                RunScript.execute(con, new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            if (seedPath != null && !"-".equals(seedPath)) {
                try (Reader seed = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
                    RunScript.execute(con, seed);
                }
            }
            return null;
        });
        RequestContext.get().setCurrUserId(userId);
    }

    /** key=value arguments as a map, in order. */
    public static Map<String, String> params(List<String> args) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String a : args) {
            int i = a.indexOf('=');
            map.put(i < 0 ? a : a.substring(0, i), i < 0 ? "" : a.substring(i + 1));
        }
        return map;
    }

    /** The values of a key=value argument given any number of times, in order. */
    private static List<String> all(List<String> args, String key) {
        List<String> values = new ArrayList<>();
        for (String a : args) {
            if (a.startsWith(key + "=")) {
                values.add(a.substring(key.length() + 1));
            }
        }
        return values;
    }

    /**
     * Opens a form as the platform would: a view (with a parent view) whose show parameter carries the custom params,
     * the plugin bound to it, registerListener and afterCreateNewData fired, then each key clicked in turn.
     * A business error of a click is shown as an error notification, as the platform shows it.
     */
    public static StandInFormView openForm(AbstractFormPlugin plugin, String formId, Map<String, Object> customParams, String... clicks) {
        StandInFormView parent = new StandInFormView(new FormShowParameter(), null);
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.setCustomParams(customParams);
        StandInFormView view = new StandInFormView(param, parent);
        plugin.setView(view);
        plugin.registerListener(new EventObject(plugin));
        plugin.afterCreateNewData(new EventObject(view.getModel()));
        for (String key : Arrays.asList(clicks)) {
            click(view, key);
        }
        return view;
    }

    public static void click(StandInFormView view, String key) {
        try {
            view.click(key);
        } catch (KDBizException e) {
            view.showErrorNotification(e.getMessage());
        }
    }
}
