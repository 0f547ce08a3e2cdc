/*
 * Serves report reads and saves against the OLAP cube, running business rules bound to a report
 * template before reading and handing changed cells to a remote rule-chain service. getFloatMember
 * turns each float query into a permission-filtered cube query, can narrow float members to their
 * top-level ones, runs in-scope rules in dependency order, and returns one row per distinct
 * float-dimension combination whose fixed-dimension members were asked for. The reportQuery
 * overloads and export all end in the RuleTemplateInfo variant. That variant checks that no rule
 * publishing overlaps the template, normalises view maps, runs rules round by round over a graph
 * from buildDagGraph, starts chain calculation for changed cells, then reads and filters the
 * cells. reportSave saves each request and dispatches a dependent rule chain for whatever changed.
 * The service keeps no mutable state of its own, and getInstance hands out one shared instance.
 */
package kd.epm.eb.olap.service;

import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.graph.GraphBuilder;
import com.google.common.graph.MutableGraph;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.log.Stats;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.FloatRows;
import kd.epm.eb.common.olapdao.OlapReadOption;
import kd.epm.eb.common.olapdao.OlapWriteOption;
import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;
import kd.epm.eb.common.params.ParamServiceHelper;
import kd.epm.eb.common.rule.execute.RuleExecuteTypeEnum;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.ModelServiceHelper;
import kd.epm.eb.common.utils.OperationLogUtil;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.common.utils.base.StrUtils;
import kd.epm.eb.common.utils.cache.Cache;
import kd.epm.eb.olap.impl.bizrule.RuleCacheService;
import kd.epm.eb.olap.impl.bizrule.RuleService;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import kd.epm.eb.olap.impl.bizrule.entity.RuleTemplateInfo;
import kd.epm.eb.olap.service.biztemplate.CalcBizTemplate;
import kd.epm.eb.olap.service.biztemplate.SaveBizTemplate;
import kd.epm.eb.olap.service.enums.CheckResult;
import kd.epm.eb.olap.service.request.AlgoCalcRequest;
import kd.epm.eb.olap.service.request.FloatQueryRequest;
import kd.epm.eb.olap.service.request.Options;
import kd.epm.eb.olap.service.request.QueryRequest;
import kd.epm.eb.olap.service.request.SaveRequest;
import kd.epm.eb.olap.utils.PageUtil;
import kd.epm.eb.olap.utils.TemplateParamUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Triple;

public class OlapReportService {

    private static final Log log = LogFactory.getLog(OlapReportService.class);

    /**
     * Holder class for the lazy singleton: the JVM creates the instance once, when the holder is
     * first initialised on the first getInstance call.
     */
    private static class InnerClass{
        private static final OlapReportService instance = new OlapReportService();
    }

    public static OlapReportService getInstance() {
        return InnerClass.instance;
    }

    public List<FloatRows> getFloatMember(long reportId,List<FloatQueryRequest> requests,boolean needCalcRule){
        // With no requests there is nothing to resolve, so a new empty list comes back and no
        // rules are looked up.
        if (requests == null || requests.isEmpty()) {
            log.info(StrUtils.format("getFloatMember requests is empty."));
            return new ArrayList<>(16);
        }
        Stats stats = new Stats("getFloatMember");
        stats.appendMessage(StrUtils.format("reportId: {},request size: {}", reportId, requests.size()));
        List<FloatRows> floatRowsList = Lists.newArrayListWithExpectedSize(requests.size());
        // Only rules bound directly to this report template are considered; queryRuleList then
        // keeps just the enabled ones.
        Set<Long> templateRuleIds = RuleService.getInstance().getDirectRuleByTempId(reportId);

        // The model cache and rule list come from the first request's model and dataset and are
        // reused for every request, so all requests are expected to share them.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(requests.get(0).getModelId());
        List<RuleDto> rules = queryRuleList(modelCache, templateRuleIds, requests.get(0).getDatasetId());
        // One Options object is shared by all requests, so once a request sets the analysis-view
        // flag it stays set for every later request in the loop.
        Options options = new Options();
        for(FloatQueryRequest request:requests){
            Stats.StatItem statItem = stats.createStatItem(StrUtils.format("do Float: float number{}", request.getNumber()));
            Long datasetId = request.getDatasetId();
            List<Dimension> dimensionList = modelCache.getDimensionList(datasetId);
            try{
                // A request whose member info fails the dimension check is logged and dropped, so
                // it adds no FloatRows entry to the result.
                OlapManager.getInstance().checkDimension(request.getMemberInfo(),dimensionList);
            }catch (KDBizException e){
                log.error(e);
                continue;
            }
            // Requests without float dimensions are skipped the same way: there is nothing to list
            // as float rows.
            if(CollectionUtils.isEmpty(request.getFloatDims())){
                continue;
            }
            Map<String, Long> viewMap = request.getViewMap();
            // A missing or empty view map falls back to the dataset's own views, and that also
            // decides whether the analysis-view option is set further down.
            if(viewMap == null || viewMap.isEmpty()){
                viewMap = modelCache.getViewsByDataSet(request.getDatasetId());
            }
            FloatRows floatRows = new FloatRows(request.getNumber(),request.getSeq(), request.getFloatDims());
            floatRows.setRangeType(request.getRangeType());

            // Member sets are copied into fresh linked sets, so the later permission filtering and
            // top-item narrowing work on this query map and not on the request's own member info.
            Map<String, Set<String>> query = Maps.newLinkedHashMap();
            request.getMemberInfo().forEach((dim,mem) -> {
                query.computeIfAbsent(dim,v -> Sets.newLinkedHashSet()).addAll(mem);
            });
            QueryRequest req = new QueryRequest(request.getModelId(), request.getDatasetId(), query);
            req.setViewMap(viewMap);
            Stopwatch stopwatch = Stopwatch.createStarted();
            Stats.StatItem filterPermStat = stats.createStatItem(StrUtils.format("filterPermRead"));
            req = AlgoCalcUtils.filterPermRead(req, modelCache);
            filterPermStat.close();
            log.info("getFloatMember request filterPermRead cost:{}ms", stopwatch.elapsed(TimeUnit.MILLISECONDS));
            stopwatch.reset().start();
            // An empty result is recorded rather than skipped, so the output still has one
            // FloatRows for each request that passed the dimension check and has float dimensions.
            if(req == null || OlapManager.getInstance().checkDimensionNoError(dimensionList, req.getMemberInfo())){
                statItem.close();
                floatRows.setFloatRows(Collections.emptyList());
                floatRowsList.add(floatRows);
                continue;
            }

            // Narrowing to top items happens only for range type 1 with the filter flag on, and
            // only for users without root permission on the model; it rewrites req's member info
            // in place.
            if (request.getRangeType() == 1 && request.isFilterTopItems() && !ModelServiceHelper.isUserHasRootPermByModel(UserUtils.getUserId(), request.getModelId())) {
                //如果选中上级成员则过滤明细
                filterTopItems(modelCache, request.getFloatDims(), req.getMemberInfo(), req.getViewMap());
            }

            if (!MapUtils.isEmpty(viewMap)) {
                options.setAnalysisView(true);
            }
            List<RuleDto> ruleDtos = Collections.emptyList();
            if (needCalcRule) {
               // Rules are filtered against the request's unfiltered member info with the NOTLEAF
               // feature; without needCalcRule the list stays empty and no rule runs.
               ruleDtos = AlgoCalcUtils.filterRuleByScope(request.getMemberInfo(), rules, LeafFeature.NOTLEAF);
            }
            //只有在选项是选中下级的前提下才计算
            if(!ruleDtos.isEmpty() && request.getRangeType() == 1){
                //计算规则
                MutableGraph<Long> graph = buildDagGraph(ruleDtos);
                // Kahn-style ordering: each round takes every rule whose in-degree is zero, runs
                // it and removes its node, so a rule always runs before the successors it has
                // edges to.
                while(!graph.nodes().isEmpty()){
                    Set<Long> zeroNodes = graph.nodes().stream().filter(node -> graph.inDegree(node) == 0).collect(Collectors.toSet());
                    if(CollectionUtils.isNotEmpty(zeroNodes)){
                        // Within one round the zero-in-degree rules run in the order of ruleDtos,
                        // not in the set's order.
                        List<RuleDto> zeroRules = ruleDtos.stream().filter(ruleDto -> zeroNodes.contains(ruleDto.getId())).collect(Collectors.toList());
                        for(RuleDto ruleDto:zeroRules){
                            calcRule(ruleDto, req, options, modelCache);
                            graph.removeNode(ruleDto.getId());
                        }
                    }
                }
            }
            FloatQueryRequest.FixedDim fixedDim = request.getFixedDim();
            // Each allowed fixed-dimension combination is stored as its member numbers joined by
            // "!", for example E01 and P01 become "E01!P01"; cells are later matched against these
            // keys.
            Set<String> sections = Sets.newHashSetWithExpectedSize(fixedDim.getMemberNumbers().size());
            for (List<String> memberNumber : fixedDim.getMemberNumbers()) {
                String join = StringUtils.join(memberNumber, "!");
                sections.add(join);
            }
            OlapReadOption olapReadOption = new OlapReadOption();
            olapReadOption.setUseDynamicCalcV2(false);
            // Each returned row holds the cell value at index 0 and the member numbers of the
            // selected dimensions after it.
            List<Object[]> cells = OlapCommService.getInstance().queryObject(req, olapReadOption);
            List<String> dims = req.getSelectDims();
            // With no explicit select list the query covers all dataset dimensions in their cache
            // order, and that order fixes the column positions used below.
            if (CollectionUtils.isEmpty(dims)) {
                dims = Arrays.asList(modelCache.getDimensionNums(req.getDatasetId()));
            }
            log.info("getFloatMember queryList cost:{}ms, cellList:{}", stopwatch.elapsed(TimeUnit.MILLISECONDS), cells.size());
            stopwatch.reset().start();
            statItem.append("cell Size:" + cells.size());
            List<FloatRows.FloatRow> rows = Lists.newArrayListWithExpectedSize(cells.size());
            StringBuilder fixedDimSb = new StringBuilder();
            StringBuilder floatDimSb = new StringBuilder();
            Set<String> contains = Sets.newLinkedHashSet();
            List<String> floatDims = request.getFloatDims();
            List<Integer> fixDimIndex = Lists.newArrayListWithExpectedSize(fixedDim.getDimNumbers().size());
            for (String dimNumber : fixedDim.getDimNumbers()){
                // The +1 skips the value column at index 0; a dimension missing from dims gets
                // index 0 and would read the value instead.
                fixDimIndex.add(dims.indexOf(dimNumber) + 1);
            }
            List<Integer> floatDimIndex = Lists.newArrayListWithExpectedSize(floatDims.size());
            for (String dimNumber : floatDims){
                floatDimIndex.add(dims.indexOf(dimNumber) + 1);
            }
            // Result rows are permission-filtered a second time, this time cell by cell, using the
            // request's original view map.
            List<Object[]> permCells = AlgoCalcUtils.filterPermRead(cells, dims, request.getDatasetId(), request.getViewMap(), modelCache);
            for (Object[] cell : permCells) {
                Object value = cell[0];
                // Empty cells never produce a float row: null values, numbers equal to zero and
                // blank strings are all skipped.
                if (value == null || value instanceof Number && ConvertUtils.equalValue(BigDecimal.ZERO, value) || value instanceof String && StringUtils.isBlank((String)value)) {
                    continue;
                }
                fixedDimSb.setLength(0);
                for(int dimIndex :fixDimIndex){
                    fixedDimSb.append(cell[dimIndex]).append('!');
                }
                // Drops the trailing "!" so the key has the same form as the joined section keys,
                // for example "E01!P01!" becomes "E01!P01".
                fixedDimSb.setLength(fixedDimSb.length() - 1);
                // Cells whose fixed-dimension members are not among the requested combinations are
                // ignored.
                if (!sections.contains(fixedDimSb.toString())) {
                    continue;
                }
                floatDimSb.setLength(0);
                for(int dimIndex :floatDimIndex){
                    floatDimSb.append(cell[dimIndex]).append('!');
                }
                floatDimSb.setLength(floatDimSb.length() - 1);
                String uniqueKey = floatDimSb.toString();

                // Several cells can share one float combination; the linked set keeps only the
                // first one, so rows appear in first-seen order with no duplicates.
                if (!contains.add(uniqueKey)) {
                    continue;
                }
                FloatRows.FloatRow floatRow = new FloatRows.FloatRow();

                List<String> items = Lists.newArrayListWithExpectedSize(floatDims.size());
                for(int dimIndex :floatDimIndex){
                    // Float members are cast to String, so dimension columns are expected to carry
                    // member numbers as strings.
                    items.add((String) cell[dimIndex]);
                }
                floatRow.setColItems(items);
                rows.add(floatRow);
            }

            log.info("getFloatMember filterPermRead cost:{}ms, floatRowSize:{}", stopwatch.elapsed(TimeUnit.MILLISECONDS), rows.size());
            floatRows.setFloatRows(rows);
            floatRowsList.add(floatRows);
            statItem.close();
        }
        stats.close();
        log.info(stats.toString("budget-olap-query:"));
        return floatRowsList;
    }

    /**
     * Replaces the member set of each float dimension that has more than one member with only
     * those members that have no ancestor in the same set, changing memberInfo in place.
     */
    private void filterTopItems(IModelCacheHelper modelCacheHelper, List<String> floatDims, Map<String, Set<String>> memberInfo, Map<String, Long> viewMap) {
        // Null cache, float dimensions or member info leave memberInfo unchanged.
        if(modelCacheHelper ==null || floatDims==null || memberInfo==null){
            return;
        }
        Set<String> memNumbers = null;
        Set<String> memLongNumbers = null;
        List<Member> members =null;
        for(String dimNumber:floatDims){
            // viewMap is read for each float dimension, and the view id it yields selects which
            // hierarchy the members are looked up in.
            Long ViewId = IDUtils.toLong(viewMap.get(dimNumber));
            memNumbers = memberInfo.get(dimNumber);
            if(memNumbers!=null && memNumbers.size()>1) {//成员大于1才进行过滤
                Set<String> topMemNumbers = new HashSet<>(16);
                //获取成员的完整信息
                members = new ArrayList<>(modelCacheHelper.getMembers(dimNumber, ViewId, memNumbers));
                //按照成员的长编码排序
                members.sort(Comparator.comparing(Member::getLongNumber));
                String prevLongNum = "";
                for(Member member: members){
                    // A member is skipped when its long number extends the last kept one with "!";
                    // for 1, 1!2, 1!2!3, 2 the members kept are 1 and 2. prevLongNum moves only
                    // when a member is kept.
                    if(member.getLongNumber().startsWith(prevLongNum +"!")){
                        //如果以前面为上级的前缀则不包括在内
                        continue;
                    }else {
                        topMemNumbers.add(member.getNumber());
                        prevLongNum = member.getLongNumber();
                    }
                }
                memberInfo.put(dimNumber,topMemNumbers);
            }
        }
    }

    /**
     * Runs the given rule ids with no template info, so binding checks and the run-rule parameter
     * are handled as for a call without a template.
     */
    public List<BGCell> reportQuery(Set<Long> bizruleIds, List<QueryRequest> requests) {
        log.info(StrUtils.format("reportQuery,bizruleIds: {},requests: {}", bizruleIds,requests.toString()));
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(requests.get(0).getModelId());
        List<RuleDto> rules = queryRuleList(modelCache, bizruleIds, requests.get(0).getDatasetId());
        return reportQuery(null, rules, requests);
    }

    /**
     * Returns an empty list for empty or null ids without touching the cache; otherwise it looks
     * up the business model behind the dataset.
     */
    private List<RuleDto> queryRuleList(IModelCacheHelper modelCache, Set<Long> ruleIds, Long datasetId) {
        if (CollectionUtils.isEmpty(ruleIds)) {
            return Collections.emptyList();
        }
        Long bizModelId = modelCache.getBusModelByDataSet(datasetId);
         List<RuleDto> allRuleList = RuleCacheService.getInstance().listRuleFromLocalCache(bizModelId).getRuleDtoList();
            // Keeps only enabled rules whose id was asked for, in the order of the cached rule
            // list; ids with no cached rule are dropped without error.
            return allRuleList.stream().filter(RuleDto::getStatus).filter(rule -> ruleIds.contains(rule.getId()))
                    .collect(Collectors.toList());
    }

    public List<BGCell> reportQuery(long reportId, List<QueryRequest> requests,boolean needCalcRule) {
        log.info(StrUtils.format("reportQuery,reportId: {},requests: {}", reportId,requests.toString()));
        // needCalcRule picks between running the template's bound rules with the binding check on,
        // and export, which runs no rules and turns that check off.
        if(needCalcRule){
            Set<Long> templateRuleIds = RuleService.getInstance().getDirectRuleByTempId(reportId);
            Long modelId = requests.get(0).getModelId();
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
            List<RuleDto> rules = queryRuleList(modelCache, templateRuleIds, requests.get(0).getDatasetId());
            RuleTemplateInfo ruleTemplateInfo = new RuleTemplateInfo(modelId, reportId);
            return reportQuery(ruleTemplateInfo, rules, requests);
        } else {
            return export(reportId, requests);
        }
    }

    /**
     * Builds template info with the binding check switched off and passes an empty rule list, so
     * the query reads and filters cells without any rule calculation.
     */
    public List<BGCell> export(long reportId, List<QueryRequest> requests ) {
        log.info(StrUtils.format("export,reportId: {},requests size: {}", reportId,requests.size()));
        Long modelId = requests.get(0).getModelId();
        RuleTemplateInfo ruleTemplateInfo = new RuleTemplateInfo(modelId,reportId);
        ruleTemplateInfo.setCheckBindRuleToTemplate(false);
        return reportQuery(ruleTemplateInfo, Collections.emptyList(), requests);
    }

    public List<BGCell> reportQuery(RuleTemplateInfo ruleTemplateInfo,List<RuleDto> rules, List<QueryRequest> requests) {
        Long templateId = ruleTemplateInfo == null ? null : ruleTemplateInfo.getTemplateId();
        // The template's run-rule parameter overrides the caller: when it is off, the given rules
        // are dropped, and the publishing check below is skipped.
        boolean runRuleBoolean = TemplateParamUtils.getRunRuleBoolean(templateId);
        if(!runRuleBoolean){
            rules = Collections.emptyList();
        }
        Long modelId = requests.get(0).getModelId();
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        // With no template info the binding check still runs, using a null template id.
        boolean checkBindRuleToTemplate = ruleTemplateInfo == null || ruleTemplateInfo.isCheckBindRuleToTemplate();
        if(checkBindRuleToTemplate && runRuleBoolean){
            //检查当前正在发布的业务规则集绑定模板和当前执行的模板是否重合
            Long bizModelId = modelCache.getBusModelByDataSet(requests.get(0).getDatasetId());
            checkBindRuleToTemplate(modelId, bizModelId, templateId);
        }

        Stats stats = new Stats("reportQuery");
        List<Long> ruleIds = rules.stream().map(RuleDto::getId).collect(Collectors.toList());
        stats.appendMessage(StrUtils.format("bizruleIds: {},request size: {}", ruleIds, requests.size()));
        Stats.StatItem statItem = stats.createStatItem(StrUtils.format("filterPermRead,request size: {}", requests.size()));
        // Permission filtering can drop whole requests; when none remain the method returns an
        // empty list before any rule runs.
        requests = AlgoCalcUtils.filterPermRead(requests, modelCache);
        statItem.close();
        if(requests.isEmpty()){
            stats.appendMessage("all request is empty");
            log.info(stats.toString("budget-olap-log:"));
            return Collections.emptyList();
        }
        // Every request gets Options with rule filtering switched off and its view map normalised
        // before any rule or read uses it.
        requests.forEach((request) -> {
            Options options = request.getOptions();
            if (options == null) {
                options = new Options();
                request.setOptions(options);
            }
            options.setNeedFilterRule(false);
            dealSpecialViewMap(request, modelCache,options);
        });
        for(QueryRequest request:requests){
            Long datasetId = request.getDatasetId();
            List<Dimension> dimensionList = modelCache.getDimensionList(datasetId);
            // Unlike getFloatMember, a failed dimension check here is not caught, so one bad
            // request aborts the whole query.
            OlapManager.getInstance().checkDimension(request.getMemberInfo(),dimensionList);
        }
        if(!rules.isEmpty()){
            //计算规则
            MutableGraph<Long> graph = buildDagGraph(rules);
            while(!graph.nodes().isEmpty()){
                Set<Long> zeroNodes = graph.nodes().stream().filter(node -> graph.inDegree(node) == 0).collect(Collectors.toSet());
                if(CollectionUtils.isNotEmpty(zeroNodes)){
                    List<RuleDto> zeroRules = rules.stream().filter(ruleDto -> zeroNodes.contains(ruleDto.getId())).collect(Collectors.toList());
                    // isChange is reset per round, so each round in which any rule changed data
                    // writes its own operation-log entry.
                    boolean isChange = false;
                    for(RuleDto ruleDto:zeroRules){
                        for(QueryRequest request:requests){
                            // Each rule runs against every request before its node is removed, so
                            // its successors see the changes from all requests.
                            List<BGCell> changedCells = calcRule(ruleDto, request, request.getOptions(), modelCache);
                            if(!changedCells.isEmpty()){
                                isChange = true;
                                //触发查询阶段规则计算的，需要触发链路计算
                                calcChain(ruleTemplateInfo, modelCache, request, changedCells, request.getOptions());
                                // The changed cells have already been handed to the chain
                                // calculation, and the list is cleared after that call returns.
                                changedCells.clear();
                            }
                        }
                        graph.removeNode(ruleDto.getId());
                    }
                    //存在变更数据则记录操作日志，规则触发导致的数据变更
                    if(isChange){
                        MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("规则计算", "AbstractOlapServiceCaller_11", "epm-eb-olap");
                        MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("报表刷新计算", "AbstractOlapServiceCaller_13", "epm-eb-olap");
                        OperationLogUtil.log("bgmd", "eb_bizruleset", "reportQuery", "reportQuery", opNameBridge, opDescBridge, null);
                    }
                }
            }
        }

        List<BGCell> cells = Lists.newArrayListWithExpectedSize(100);
        for (QueryRequest request:requests){
            // Cells are read only after every rule has run, so the result includes values the
            // rules just wrote.
            List<BGCell> dbCells = OlapManager.getInstance().queryList(request);
            cells.addAll(AlgoCalcUtils.filterPermRead(dbCells, request.getDatasetId(), request.getViewMap(), modelCache));
        }

        // When model parameter BG041 is on, earlier failed calculations are retried after the
        // read; this happens on every query, whether or not rules ran.
        boolean retryerrorcalc = ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BG041);
        if (retryerrorcalc) {
            RuleRetryService.getInstance().retryErrorCalc(modelId, modelCache);
        }
        log.info(stats.toString("budget-olap-log:"));
        return cells;
    }


    /**
     * 检查业务规则发布和报表计算是否同时进行
     * @param modelId 模型id
     * @param bizModelId 业务模型id
     * @param templateId 当前执行的模板
     */
    public void checkBindRuleToTemplate(Long modelId, Long bizModelId, Long templateId) {
        // Model parameter BG076 switches the check on or off; when it is off nothing is read from
        // the cache.
        boolean isCheck = ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BG076);
        if (BooleanUtils.isFalse(isCheck)) {
            return;
        }
        // Two keys are checked for the business model, one for template bindings and one for
        // apply-template bindings; either one can block.
        String cacheKey1 = "CACHE_BIND_RULE_TO_TEMPLATE_" + bizModelId;
        checkBindRuleToTemplateByCacheKey(templateId, cacheKey1);

        String cacheKey2 = "CACHE_BIND_RULE_TO_APPLY_TEMPLATE_" + bizModelId;
        checkBindRuleToTemplateByCacheKey(templateId, cacheKey2);
    }

    /**
     * 根据cacheKey判断当前执行的模板
     */
    public void checkBindRuleToTemplateByCacheKey(Long templateId, String cacheKey) {
        // An empty or missing cache value means nothing is being published and the call returns
        // quietly.
        String cache = Cache.get().get(cacheKey);
        if (StringUtils.isNotEmpty(cache)) {
            // A cache value equal to its own key blocks every template. The error says business
            // rules are being published and asks the user to try again in five minutes.
            if (cache.equals(cacheKey)) {
                throw new KDBizException(ResManager.loadKDString("业务规则正在发布中，为保证数据的准确性，请5分钟后再试", "RuleExecutionService_3", "epm-eb-business"));
            }
            // Otherwise the value is a comma-separated list of template ids, and only a non-empty
            // template id in that list is blocked.
            String[] split = cache.split(",");
            Set<String> templateStrSet = Arrays.stream(split).collect(Collectors.toSet());
            if (IDUtils.isNotEmptyLong(templateId) && templateStrSet.contains(IDUtils.toString(templateId))) {
                throw new KDBizException(ResManager.loadKDString("业务规则正在发布中，为保证数据的准确性，请5分钟后再试", "RuleExecutionService_3", "epm-eb-business"));
            }
        }
    }

    private void calcChain(RuleTemplateInfo ruleTemplateInfo, IModelCacheHelper modelCache, QueryRequest request, List<BGCell> changedCells, Options options) {
        Map<String, Long> viewMap = request.getViewMap();
        // The entry entity is the first member of the request's entity set, looked up in the
        // entity view, and its id becomes the chain's starting entity.
        Set<String> entityNumberSet = request.getMemberInfo().get(SysDimensionEnum.Entity.getNumber());
        Long currentEntityId = modelCache.getMember(SysDimensionEnum.Entity.getNumber(), viewMap.get(SysDimensionEnum.Entity.getNumber()), entityNumberSet.iterator().next()).getId();
        Map<String, Set<String>> templateScope = Maps.newHashMap();
        // The request's member info is merged into a new map, which becomes the scope the chain
        // expands from.
        kd.epm.eb.common.utils.MapUtils.mergeMap(request.getMemberInfo(), templateScope);
        if (ruleTemplateInfo != null) {
            // 入口主体
            ruleTemplateInfo.setCurrentEntityId(currentEntityId);
            // 进入主体视图展开范围
            ruleTemplateInfo.setTemplateScope(templateScope);
        }
        // Chain calculation runs as a refresh unless the options ask for analysis; a null options
        // object counts as refresh.
        RuleExecuteTypeEnum ruleExecuteType = RuleExecuteTypeEnum.REFRESH;
        if(options !=null && options.getUseAnalysis()){
                ruleExecuteType = RuleExecuteTypeEnum.ANALYSIS;
        }
        String appId = "eb";
        // The target app id comes from a parameter query for BCS_SERVICE_APPID, which is passed
        // "eb".
        String _appId = ParamServiceHelper.queryParam("BCS_SERVICE_APPID", appId);
        if(options == null){
            options = new Options();
        }
        // Options are created if absent so the request's view map can always travel with the
        // remote call.
        options.setViewMap(request.getViewMap());
        // The chain runs through a remote RuleExecutionService.executeRuleChain call carrying
        // template info, dataset, model id, changed cells, execute type and options.
        DispatchServiceHelper.invokeBizService("epm", _appId, "RuleExecutionService", "executeRuleChain",
                new Object[]{ruleTemplateInfo, request.getDatasetId(), modelCache.getModelobj().getId(),
                        changedCells,ruleExecuteType.getType(), options});
    }

    private List<BGCell> calcRule(RuleDto ruleDto, QueryRequest request, Options options, IModelCacheHelper modelCache) {

        Map<String, Set<String>> reqScope = request.getMemberInfo();
        Map<String, Long> viewMap = request.getViewMap();
        Long datasetId = request.getDatasetId();
        CalcBizTemplate calcBizTemplate = CalcBizTemplate.newInstance();
        // Asks the template to return the cells it changed, which the caller uses to decide on
        // chain calculation and logging.
        calcBizTemplate.setReturnChangeData(true);
        List<BGCell> calcCells = Lists.newArrayList();
        Map<String, Set<String>> calcMap = new HashMap<>(reqScope.size());
        Map<String, Set<String>> leftMembers = ruleDto.getLeftMembers();
        // Builds the calculation scope per request dimension: dimensions the rule's left side does
        // not restrict keep all request members, the others keep only the overlap.
        for (Map.Entry<String, Set<String>> entry : reqScope.entrySet()) {
            String dimNumber = entry.getKey();
            Set<String> ruleScope = leftMembers.get(dimNumber);
            if (CollectionUtils.isEmpty(ruleScope)) {
                calcMap.put(dimNumber, entry.getValue());
                continue;
            }
            // For example, request accounts A, B, C and rule accounts B, D give B; no overlap in
            // any dimension means the rule writes nothing here and an empty list comes back.
            Set<String> intersection = ruleScope.stream().filter(entry.getValue()::contains).collect(Collectors.toSet());
            if (intersection.isEmpty()) {
                return Collections.emptyList();
            }
            calcMap.put(dimNumber, new HashSet<>(intersection));
        }
        BigInteger sum = kd.epm.eb.common.utils.MapUtils.calcDescartes(calcMap);
        CheckResult checkRes = CheckRuleSimpleUtils.check(modelCache, ruleDto);
        // The range-narrowing branch runs only when the rule check result is not OlapCalc and
        // calcDescartes yields at least 10000; smaller scopes go straight to the calculation.
        if (!(CheckResult.OlapCalc == checkRes) && !(BigInteger.valueOf(10000).compareTo(sum) > 0)) {
            log.info("大宽表范围优化start");
            Triple<Map<String, Set<String>>, List<String>, List<String[]>> olapRelationPage = null;
            // Only the AlgoCalc result builds a relation page; other results leave the page null
            // and calculate over the full calcMap.
            if (CheckResult.AlgoCalc == checkRes) {
                List<String> reportRowMemberRelDims = request.getRowMemberRelDims();
                List<String[]> rowRelList;
                if (CollectionUtils.isNotEmpty(reportRowMemberRelDims)) {
                    log.info("行维度优化");
                    rowRelList = Lists.newArrayListWithExpectedSize(reportRowMemberRelDims.size());
                    // A report row is kept only when each of its members, matched by position to
                    // reportRowMemberRelDims, lies in the calculation scope for that dimension.
                    for (String[] row : request.getRowMemberRelList()) {
                        boolean contain = true;
                        for (int i = 0; i < row.length; i++) {
                            if (!calcMap.get(reportRowMemberRelDims.get(i)).contains(row[i])) {
                                contain = false;
                                break;
                            }
                        }
                        if (contain) {
                            rowRelList.add(row);
                        }
                    }
                    // Duplicate rows, compared by their text form, are collapsed to the first one;
                    // the survivors come out in hash-map order, not input order.
                    rowRelList = rowRelList.stream().
                            collect(Collectors.collectingAndThen(Collectors.toMap(Arrays::toString, item -> item, (x, y) -> x),
                                    map -> new ArrayList<>(map.values())));
                    if (rowRelList.isEmpty()) {
                        log.info("成员关系为空，不计算");
                        return calcCells;
                    }
                    // The surviving rows replace the scope of their dimensions, and a header row
                    // of dimension short numbers is put at position 0 of the list.
                    Map<String, Set<String>> relMap = kd.epm.eb.common.utils.MapUtils.relRowToMap(rowRelList, reportRowMemberRelDims);
                    calcMap.putAll(relMap);
                    rowRelList.add(0, reportRowMemberRelDims.stream().map(e -> modelCache.getDimension(e).getShortNumber()).toArray(String[]::new));
                    log.info("成员关系维度【" + reportRowMemberRelDims + "】，成员关系数量：" + rowRelList.size());
                    olapRelationPage = Triple.of(calcMap, reportRowMemberRelDims, rowRelList);
                } else {
                    log.info("algo 成员关系优化");
                    olapRelationPage = PageUtil.getOlapRelationPage(calcMap, ruleDto, modelCache, 1);
                }
            }
            log.info("大宽表范围优化end");
            // An empty scope from the relation page means nothing to calculate, so the empty
            // result list is returned.
            if (olapRelationPage != null && MapUtils.isEmpty(olapRelationPage.getLeft())) {
                return calcCells;
            }
            AlgoCalcRequest calcRequest = new AlgoCalcRequest(modelCache.getModelobj().getId(), datasetId, viewMap, calcMap, Lists.newArrayList(ruleDto), options);
            // With a relation page the request takes its narrowed member info and row relations
            // instead of plain calcMap.
            if (olapRelationPage != null) {
                calcRequest.setMemberInfo(olapRelationPage.getLeft());
                calcRequest.setRowMemberRelDims(olapRelationPage.getMiddle());
                calcRequest.setRowMemberRelList(olapRelationPage.getRight());
            }
            return calcBizTemplate.doService(calcRequest);
        } else {
            AlgoCalcRequest calcRequest = new AlgoCalcRequest(modelCache.getModelobj().getId(), datasetId, viewMap, calcMap, Lists.newArrayList(ruleDto), options);
            return calcBizTemplate.doService(calcRequest);
        }
    }


    /**
     * Builds a directed graph with one node per rule id and an edge from each rule to every listed
     * successor.
     */
    public MutableGraph<Long> buildDagGraph(List<RuleDto> ruleDtoList){
        MutableGraph<Long> graph = GraphBuilder.directed().allowsSelfLoops(false).build();
        for(RuleDto ruleDto:ruleDtoList){
            if(!graph.nodes().contains(ruleDto.getId())){
                graph.addNode(ruleDto.getId());
            }
        }
        for(RuleDto ruleDto:ruleDtoList){
            // Successors are a comma-separated id list; a non-numeric entry makes Long.parseLong
            // throw NumberFormatException.
            String successors = ruleDto.getSuccessors();
            if(StringUtils.isNotBlank(successors)){
                String[] sus = StringUtils.split(successors, ",");
                for (String su : sus) {
                    long nodeId = Long.parseLong(su);
                    // Ids outside the given rules and a rule naming itself are ignored, so every
                    // edge stays inside the list and no self-loop is added.
                    if (graph.nodes().contains(nodeId) && !ruleDto.getId().equals(nodeId)) {
                        graph.putEdge(ruleDto.getId(), nodeId);
                    }
                }
            }
        }
        return graph;
    }
    private void dealSpecialViewMap(QueryRequest request, IModelCacheHelper modelCache, Options options) {
        Map<String, Long> viewMap = request.getViewMap();
        // With no view map the dataset's views are used and the analysis-view flag is left
        // untouched.
        if (MapUtils.isEmpty(viewMap)) {
            request.setViewMap(modelCache.getViewsByDataSet(request.getDatasetId()));
        } else {
            Map<String, Long> newViewMap = new HashMap<>(16);
            for (Map.Entry<String, Long> entry : viewMap.entrySet()) {
                String key = entry.getKey();
                // Keys with an underscore are cut to the text before the first one, so "Entity_2"
                // maps to "Entity"; when two keys reduce to the same name, the one iterated last
                // wins.
                if (key.contains("_")) {
                    String[] s = key.split("_");
                    newViewMap.put(s[0], entry.getValue());
                } else {
                    newViewMap.put(key, entry.getValue());
                }
            }
            request.setViewMap(newViewMap);
            // A supplied view map always switches the analysis-view option on for this request.
            options.setAnalysisView(true);
        }
    }


    public List<BGCell> reportSave(RuleTemplateInfo ruleTemplateInfo, List<SaveRequest> requests){

        Long templateId = ruleTemplateInfo == null ? null : ruleTemplateInfo.getTemplateId();

        log.info(StrUtils.format("reportSave,reportId: {},requests: {}", templateId, requests.toString()));
        Stats stats = new Stats("reportSave");
        Long modelId = requests.get(0).getModelId();
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        Long bizModelId = modelCacheHelper.getBusModelByDataSet(requests.get(0).getDatasetId());
        // The publishing check comes before any save, so a blocked template writes nothing.
        checkBindRuleToTemplate(modelId, bizModelId, templateId);

        SaveBizTemplate saveBizTemplate = SaveBizTemplate.newInstance();
        OlapWriteOption writeOption = new OlapWriteOption();
        // The permission-check flag of the first request applies to the saves of all requests.
        writeOption.setValidPerm(requests.get(0).isValidPerm());
        saveBizTemplate.setOlapWriteOption(writeOption);
        List<BGCell> allChangedCells = new ArrayList<>(16);
        for(SaveRequest request:requests) {
            Stats.StatItem doSave = stats.createStatItem("do Save");
            List<BGCell> changedCells = saveBizTemplate.doService(request);
            doSave.close();
            Stats.StatItem executeRuleChain = stats.createStatItem("do executeRuleChain");
            // A rule chain is dispatched only for requests whose save changed cells, each with
            // fresh Options carrying that request's view map.
            if (!changedCells.isEmpty()) {
                String appId = "eb";
                String _appId = ParamServiceHelper.queryParam("BCS_SERVICE_APPID", appId);
                Options options = new Options();
                options.setViewMap(request.getViewMap());
                executeRuleChain(ruleTemplateInfo, modelId, request, changedCells, _appId,options);
            }
            executeRuleChain.close();
            // All changed cells, including those from requests that triggered a chain, are
            // collected in request order and returned.
            allChangedCells.addAll( changedCells);
        }
        log.info(stats.toString("budget-olap-query:"));
        return allChangedCells;
    }

    /**
     * Same remote executeRuleChain call as calcChain, but with the DEPEN execute type and the
     * model id passed in directly.
     */
    private void executeRuleChain(RuleTemplateInfo ruleTemplateInfo,Long modelId,SaveRequest request,List<BGCell> changedCells,String _appId, Options options){
       DispatchServiceHelper.invokeBizService("epm", _appId, "RuleExecutionService", "executeRuleChain",
                new Object[]{ruleTemplateInfo, request.getDatasetId(), modelId,
                        changedCells,RuleExecuteTypeEnum.DEPEN.getType(), options});
    }


}
