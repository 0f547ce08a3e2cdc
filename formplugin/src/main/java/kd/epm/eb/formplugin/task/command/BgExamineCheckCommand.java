/*
 * Runs a linkage check on the report open in a budget task page and tells the user the outcome.
 * doExecute hands off to checkCurReportExamine, which builds a single-check request from the
 * model, the current user, the process type and the report variable values. It then calls
 * getReportCheckRange, which turns the spreadsheet's dimension members into check ranges after
 * replacePageDim has narrowed the page dimensions to the report instance's own members. A null
 * range deletes any stored check reports for the process and stops. Otherwise the check service
 * runs, and its result enum decides the notification and the view's return data. The page cache
 * supplies the saved report id, the source and the filter cache, and it receives a flag once a
 * check report exists.
 */
package kd.epm.eb.formplugin.task.command;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.business.approvetype.ApproveUtils;
import kd.epm.eb.business.examinev2.service.ExamineCheckReportServiceImpl;
import kd.epm.eb.business.examinev2.service.ExamineCheckServiceImpl;
import kd.epm.eb.business.utils.FixReportUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.dimension.dimensionrelation.DimensionRelationUtils;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.TriggerEventEnum;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;
import kd.epm.eb.common.examine.domain.report.ExamineReportUnique;
import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;
import kd.epm.eb.common.examine.request.CheckRange;
import kd.epm.eb.common.examine.request.ReportCheckRange;
import kd.epm.eb.common.examine.request.ReportCheckRangeRequest;
import kd.epm.eb.common.examine.request.ReportRelation;
import kd.epm.eb.common.examine.request.SchemeOrTaskReqeust;
import kd.epm.eb.common.examine.request.SingleExamineCheckRequest;
import kd.epm.eb.common.pageinteraction.MainPage;
import kd.epm.eb.common.reportprocess.entity.domain.ReportProcess;
import kd.epm.eb.common.reportprocess.helper.ApproveBillHelper;
import kd.epm.eb.common.reportprocess.service.impl.ReportProcessServiceImpl;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.spread.baseplugin.AbstractReportPlugin;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.utils.ReportDimFilterUtils;
import kd.epm.eb.spread.utils.ReportVar.ReportVarUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Command object built with a key. Its only entry point is doExecute, which runs the whole check
 * in one synchronous pass.
 */
public class BgExamineCheckCommand  extends BgTaskExecuteCommand implements MainPage {

	private static final Log log = LogFactory.getLog(BgExamineCheckCommand.class);
	
	/**
	 * Page dimensions whose members replacePageDim takes from the report instance instead of the
	 * spreadsheet. A page dimension outside this set keeps its spreadsheet members.
	 */
	private static final Set<String> replaceDimSets = Sets.newHashSet("Entity", "BudgetPeriod", "DataType", "Version");
	
	/**
	 * Matters only when the check service returns no report: the "no relation checked" tips are
	 * shown only if the key equals "examine_check" or "examine_remark", ignoring case.
	 */
	private String key;
	
	public BgExamineCheckCommand(String key) {
		this.key = key;
	}

	@Override
	public void doExecute(IBgTaskExecutePlugin formPlugin) {
		this.checkCurReportExamine(formPlugin);
	}
	
	/**
	 * 校验当前报表的勾稽
	 */
	private void checkCurReportExamine(IBgTaskExecutePlugin formPlugin) {
		// The report must have been saved. Without a current_report_id in the page cache the check
		// is refused with a tip, and nothing after this runs, including the result-flag cleanup.
		String currentReportId = pageCache.get("current_report_id");
		if (StringUtils.isBlank(currentReportId)){
			formView.showTipNotification(ResManager.loadKDString("请先保存报表后，再进行勾稽检查。", "BgExamineCheckCommand_0",
					"epm-eb-formplugin", new Object[0]));
			return;
		}
		//清除页面缓存中的检测结果标记
		formView.getPageCache().remove("reportExamineCheck_hasCheckReport");
		
		// The request gets the current user as executor, the model and PREPARING_CHECK as trigger
		// event here; the range, process type and variable values are added only after a range has
		// been found.
		SingleExamineCheckRequest singleExamineCheckRequest = new SingleExamineCheckRequest();
		singleExamineCheckRequest.setExecutorId(UserUtils.getUserId());
		singleExamineCheckRequest.setModelId(formPlugin.getModelId());
		singleExamineCheckRequest.setTriggerEvent(TriggerEventEnum.PREPARING_CHECK);

		AbstractReportPlugin reportProcessPlugin = formPlugin.getReportProcessPlugin();
		// Variable values are fetched once, with the literal "1" argument, and reused both to
		// resolve the check range and in the request, so both see the same substitutions.
		Map<String, Map<String, String>> varValues = ReportVarUtil.getVarValues(
				reportProcessPlugin.getProcessType(), formPlugin.getModelId(), reportProcessPlugin.getTaskProcessId(), "1");

		ReportCheckRangeRequest reportCheckRangeRequest = new ReportCheckRangeRequest();
		reportCheckRangeRequest.setModel(formPlugin.getModelId());
		List<SchemeOrTaskReqeust> reportList = new ArrayList<>(16);
		List<Long> reportIds = new ArrayList<>(16);
		reportIds.add(reportProcessPlugin.getProcessId());
		SchemeOrTaskReqeust schemeOrTaskReqeust = new SchemeOrTaskReqeust();
		schemeOrTaskReqeust.setReportProcessId(reportIds);
		ProcessTypeEnum processTypeEnum = ProcessTypeEnum.getProcessTypeByNumber(reportProcessPlugin.getProcessType());
		schemeOrTaskReqeust.setReportProcessType(processTypeEnum.getIndex());
		schemeOrTaskReqeust.setTaskProcessId(reportProcessPlugin.getTaskProcessId());
		reportList.add(schemeOrTaskReqeust);
		reportCheckRangeRequest.setReportList(reportList);

        ReportCheckRange reportCheckRange = getReportCheckRange(formPlugin,varValues);

		// A null range means no area or dimension set produced members to check. Any stored check
		// report keyed on this process id is deleted so an earlier result does not remain, and the
		// user is told the report is empty.
		if (reportCheckRange == null){
			ExamineReportUnique examineReportUnique = new ExamineReportUnique();
			examineReportUnique.setReportProcessId(formPlugin.getReportProcessPlugin().getProcessId());
			ExamineCheckReportServiceImpl.getInstance().deleteCheckReport(Lists.newArrayList(examineReportUnique),null);
			formView.showTipNotification(ResManager.loadKDString("报表为空。", "CommitCommand_18",
					"epm-eb-formplugin", new Object[0]));
			return;
		}

        reportCheckRange.setCartesian(true);
		singleExamineCheckRequest.setReportCheckRange(reportCheckRange);
		//填报任务
		if (ProcessTypeEnum.REPORT.getNumber().equals(reportProcessPlugin.getProcessType()) ){
			singleExamineCheckRequest.setProcessTypeEnum(ProcessTypeEnum.REPORT);
		}else {
			singleExamineCheckRequest.setProcessTypeEnum(ProcessTypeEnum.TASK);
		}
		singleExamineCheckRequest.setVarValues(varValues);

		// The return data starts as true. Only the Pass, Annotation, fall-through failure and
		// OverRange branches overwrite it, so a null report, a NoExamine result or a NoPassIgnore
		// result from an "excel" source leaves it at true.
		formView.setReturnData(true);
		log.info("abc examine BgExamineCheckCommand check start:"+System.currentTimeMillis());
		log.info("reportExamineCheck:"+formPlugin.getModelId() + SerializationUtils.toJsonString(reportCheckRange));
		// A null report is treated as "no related relations were checked"; the return data then
		// stays true.
		ExamineCheckReport examineCheckReport = ExamineCheckServiceImpl.getInstance().singleCheck(singleExamineCheckRequest);
		if (examineCheckReport == null ){
			if ("examine_check".equalsIgnoreCase(key) || "examine_remark".equalsIgnoreCase(key)){

				// The process row is loaded only to read its status. A READONLY process gets the
				// plain tip, and any other status is told it can submit directly; a page cache
				// value of "true" under hideUnExamineTip suppresses either tip.
				DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(
						formPlugin.getReportProcessPlugin().getProcessId(),
						"eb_reportprocess");

				String hideExamineTip = formPlugin.getView().getPageCache().get("hideUnExamineTip");
				if(BgTaskStateEnum.READONLY.getNumber().equals(dynamicObject.getString("status"))){
					if(!"true".equals(hideExamineTip)){
						formView.showTipNotification(ResManager.loadKDString("未检测关联的勾稽关系。", "BgExamineCheckCommand_8",
								"epm-eb-formplugin", new Object[0]));
					}
				}else{
					if(!"true".equals(hideExamineTip)) {
						formView.showTipNotification(ResManager.loadKDString("未检测关联的勾稽关系，无需检查，可直接提交。", "BgExamineCheckCommand_9",
								"epm-eb-formplugin", new Object[0]));
					}
				}

			}
		}else{
			// The flag was removed at the start of this run, so after this method it is present
			// only when the latest check returned a report.
			formView.getPageCache().put("reportExamineCheck_hasCheckReport","ture");
			// The source read from the page cache decides whether NoPassIgnore and
			// NoPassCanAnnotation show their own extra tips.
			String sourceFrom = pageCache.get("sourceFrom");
			switch (examineCheckReport.getExamineCheckResultEnum()){
				// NoExamine shows only the result's own description and keeps the return data at
				// true.
				case NoExamine:
					this.formView.showTipNotification(ExamineCheckResultEnum.NoExamine.getDescription().loadKDString());
					break;
				case Pass:
					this.formView.showSuccessNotification(ResManager.loadKDString("勾稽检查已通过。", "BgExamineCheckCommand_2",
							"epm-eb-formplugin", new Object[0]));
					// Pass and Annotation each show a success message and set the return data from
					// the enum's isPass.
					this.formView.setReturnData(examineCheckReport.getExamineCheckResultEnum().isPass());
					break;
				case Annotation:
					this.formView.showSuccessNotification(ResManager.loadKDString("勾稽检查通过(批注通过)。", "BgExamineCheckCommand_11",
							"epm-eb-formplugin", new Object[0]));
					this.formView.setReturnData(examineCheckReport.getExamineCheckResultEnum().isPass());
					break;
				case NoPassIgnore:
					if("excel".equals(sourceFrom)){
						formView.showTipNotification(ResManager.loadKDString("勾稽检查未通过(不影响提交)。", "BgExamineCheckCommand_6", "epm-eb-formplugin", new Object[0]));
						break;
					}
				// From an "excel" source NoPassIgnore shows only its own tip; from any other source
				// it falls through to the NoPass tip, which sets the return data from isPass.
				case NoPassCanAnnotation:
					// From an "excel" source this case adds the annotation prompt and then falls
					// through, so the user sees two tips; from other sources only the NoPass tip
					// appears.
					if("excel".equals(sourceFrom)){
						formView.showTipNotification(ResManager.loadKDString("勾稽检查未通过，但可填写批注，请对未通过的报告填写批注说明。",
								"BgExamineCheckCommand_7", "epm-eb-formplugin", new Object[0]));
					}
				// NoPassCanAnnotation also falls through to here, so every failing result except
				// NoPassIgnore from an "excel" source ends with this tip and with return data taken
				// from isPass instead of the true set earlier.
				case NoPass:
					this.formView.showTipNotification(ResManager.loadKDString("勾稽检查未通过。", "BgExamineCheckCommand_3",
							"epm-eb-formplugin", new Object[0]));
					this.formView.setReturnData(examineCheckReport.getExamineCheckResultEnum().isPass());
					break;
				// OverRange is handled on its own: it shows its own message and sets the return
				// data from isPass without passing through the NoPass case.
				case OverRange:
					this.formView.showTipNotification(ResManager.loadKDString("勾稽检查不通过（检查数据超出范围）。", "BgExamineCheckCommand_12",
							"epm-eb-formplugin", new Object[0]));
					this.formView.setReturnData(examineCheckReport.getExamineCheckResultEnum().isPass());
					break;
			}
		}
		log.info("abc examine BgExamineCheckCommand check end:"+System.currentTimeMillis());
	}

	/**
	 * Builds the range the check service walks. Member sets per dimension start from the
	 * spreadsheet, with page dimensions replaced through replacePageDim. A FixTemplateModel yields
	 * one CheckRange per area setting and skips areas with no row or column members, or whose
	 * floating members leave some dimension empty. Any other template yields at most one
	 * CheckRange over all dimensions. Returns null when no range survives, and throws
	 * KDBizException when the report instance cannot be found.
	 */
	private ReportCheckRange getReportCheckRange(IBgTaskExecutePlugin formPlugin, Map<String, Map<String, String>> varValues) {
		IModelCacheHelper modelCache = this.formPlugin.getReportProcessPlugin().getModelCacheHelper();
		IEbSpreadManager spreadManager = this.formPlugin.getReportProcessPlugin().getSpreadManager();

		Map<String, Long> dimensionViews = spreadManager.getDimemsionViews();
		Map<String, Set<String>> allDimMems = spreadManager.getAlldimensionWithMembers();
		List<CheckRange> checkRangeList = new ArrayList<>(16);
		ITemplateModel templateModel = this.formPlugin.getReportProcessPlugin().getTemplateModel();
		Long datasetId = templateModel.getTemplateBaseInfo().getDatasetID();
		// Called before the template's dimension views are read, both by replacePageDim and by the
		// area loop below.
		templateModel.initDimensionViewsFromDataSet();
		List<Dimension> dimensionList = modelCache.getDimensionList(datasetId);

		MemberPropCache memberPropCache = MemberPropCacheService
				.getOrCreate(this.formPlugin.getModelId());
		Long processId = formPlugin.getReportProcessPlugin().getProcessId();

		// replacePageDim may return a new map, so the result is reassigned. pageDims is built
		// afterwards so it sees the replaced members, for example the Entity page dimension
		// narrowed to the instance's entity.
		allDimMems = replacePageDim(modelCache,allDimMems,templateModel,processId);
		List<IPageDimensionEntry> pagemembentry = templateModel.getPagemembentry();
		// Maps each page dimension to its member numbers after replacement; a page dimension
		// missing from allDimMems maps to null.
		Map<String, Collection<String>> pageDims = new HashMap<>(pagemembentry.size());
		for (IPageDimensionEntry pageDimensionEntry : pagemembentry) {
			String number = pageDimensionEntry.getDimension().getNumber();
			pageDims.put(number,allDimMems.get(number));
		}
		String entityViewId = this.formPlugin.getReportProcessPlugin().getCurrentEntityViewId();
		String entityNumber = this.formPlugin.getReportProcessPlugin().getCurrentEntityNumber();
		String entityLongNumber = this.formPlugin.getReportProcessPlugin().getCurrentEntityLongNumber();

		FixReportUtils fixReportUtils = new FixReportUtils();
		//设置当前组织
		fixReportUtils.setCurrentOrgNumber(entityNumber);
		fixReportUtils.setCurrentOrgLongNumber(entityLongNumber);
		//按模板范围获取浮动成员
		Map<String, Set<String>> floatMemberMap = fixReportUtils.getMemberByTemplateScope(null,templateModel,memberPropCache,pageDims,
				varValues,Boolean.TRUE);

		// All member numbers under the current entity in its view. This set feeds the floating
		// relation list, and for other templates it is the fallback entity range when no entity
		// filter applies.
		Set<String> entityNumberSet = new HashSet<>(16);
		Member orgMember = modelCache.getMember(SysDimensionEnum.Entity.getNumber(), IDUtils.toLong(entityViewId), entityNumber);
		entityNumberSet.addAll(orgMember.getAllMembers().stream().map(BaseCache::getNumber).collect(Collectors.toSet()));

		//获取关联关系
		Map<String, List<ReportRelation>> reportRelationMap = templateModel.getReportRelationList
				(this.formPlugin.getModelId(),memberPropCache,varValues);

		if(templateModel instanceof FixTemplateModel){

			FixTemplateModel _templateModel = (FixTemplateModel) templateModel;
			Long datasetID = templateModel.getTemplateBaseInfo().getDatasetID();

			// Runs before the area loop, which reads reportRelationMap per area at the end of each
			// pass.
			fixReportUtils.addFloatRelationList(null,_templateModel,reportRelationMap,entityNumberSet);

			List<IMultiAreaSetting> areaRanges = _templateModel.getAreaRanges();
			for (IMultiAreaSetting multiAreaSetting : areaRanges) {
				// The area start is the key for row and column members and for view lookups, while
				// relations are looked up by getAreaRange.
				String areaIndex = multiAreaSetting.getAreaRangeStart();
				Map<String,Set<String>> areaMemberMap = Maps.newHashMapWithExpectedSize(allDimMems.size());
				Map<String, Collection<kd.epm.eb.common.model.Member>> areaRowColMembers
						= _templateModel.retrieveRowColMembersWithScope(areaIndex);

				// An area with no row or column members contributes no CheckRange and uses no
				// sequence number.
				if(MapUtils.isEmpty(areaRowColMembers)){
					continue;
				}

				// Only non-null, non-zero view ids are recorded, so a dimension without a specific
				// view has no entry.
				Map<String,Long> viewMap = new HashMap<>(16);

				//范围内行列维度数据
				for (Map.Entry<String, Collection<kd.epm.eb.common.model.Member>> entry :
						areaRowColMembers.entrySet() ) {
					Set<String> areaMembers = new HashSet<>(16);
					for (kd.epm.eb.common.model.Member member : entry.getValue()) {
						// A member written as a variable is resolved to its real member number
						// before it is expanded.
						String realDimByVar = ReportVarUtil.getRealDimByVar(templateModel.getModelId(),
								member.getNumber(), entry.getKey(), varValues);

						Long dimensionViewId = DimensionViewServiceHelper.getViewId(templateModel.getDimemsionViews()
								, datasetID, entry.getKey(), areaIndex);
						if(dimensionViewId != null && dimensionViewId != 0L){
							viewMap.put(entry.getKey(),dimensionViewId);
						}
						// For any range other than ONLY, the model cache expands the member into
						// the list for that range in the area's view. A null list adds nothing, so
						// a dimension can end up with an empty set. ONLY adds just the resolved
						// number.
						if( RangeEnum.ONLY.getIndex() !=  member.getRange()){
							List<Member> cacheMems = modelCache.getMember(entry.getKey(),
									dimensionViewId,
									realDimByVar,
									member.getRange());
							if(cacheMems != null){
								areaMembers.addAll(cacheMems.stream().map(BaseCache::getNumber)
										.collect(Collectors.toSet()));
							}
						}else{
							areaMembers.add(realDimByVar);
						}
					}
					// Each row or column dimension gets the set built from its own members. The
					// fill-in loop below skips these dimensions, so spreadsheet members never
					// overwrite them.
					areaMemberMap.put(entry.getKey(),areaMembers);
				}

				//浮动数据 且 在范围内，只与该部分进行比对交集
				if(multiAreaSetting.getFloatOnWhere() == 0){
					if(MapUtils.isEmpty(floatMemberMap)){
						continue;
					}

					boolean hasEmpty = false;
					for (Map.Entry<String,Set<String>> dim : areaMemberMap.entrySet()) {
						Set<String> _members = floatMemberMap.get(dim.getKey());
						Set<String> memNumbers = dim.getValue();
						if(_members == null){
							continue;
						}
						memNumbers.retainAll(_members);

						if(memNumbers.isEmpty()){
							hasEmpty = true;
							break;
						}
					}

					//存在某个维度全部为多余数据
					if(hasEmpty){
						continue;
					}
				}

				//补全模板内其他数据
				for (Dimension dimension : dimensionList) {
					String dimNumber = dimension.getNumber();
					Long dimensionViewId = DimensionViewServiceHelper.getViewId(templateModel.getDimemsionViews()
							, datasetID, dimNumber, areaIndex);
					if(dimensionViewId != null && dimensionViewId != 0L){
						viewMap.put(dimNumber,dimensionViewId);
					}
					if(areaMemberMap.containsKey(dimNumber)){
						continue;
					}else{
						areaMemberMap.put(dimNumber,allDimMems.get(dimNumber) == null ?
								new HashSet<String>(16) : allDimMems.get(dimNumber));
					}
				}

				// An area whose range has no entry in the relation map passes null relations.
				checkRangeList.add(new CheckRange(1, viewMap,areaMemberMap, reportRelationMap.get(multiAreaSetting.getAreaRange())));
			}

		}else{

			// Entity filtering applies only when the template's filter dimensions include Entity;
			// otherwise the spreadsheet's Entity members are used as they are.
			List<String> filterDims = templateModel.getFilterDims();
			if(CollectionUtils.isNotEmpty(filterDims) && filterDims.contains(SysDimensionEnum.Entity.getNumber())){
				Map<String, List<MemberCondition>> entityConditionMap;
				List<MemberCondition> entityCondition = new ArrayList<>(16);
				// The cached filter is a serialized map per report id. Its "templateFilter" and
				// "Entity$default" entries are skipped, and only the plain Entity key's conditions
				// are collected.
				String filterMemberCacheStr = pageCache.get(pageCache.get("current_report_id") + "filterMemberCache");
				if(StringUtils.isNotEmpty(filterMemberCacheStr)){
					Object result = ObjectSerialUtil.deSerializedBytes(filterMemberCacheStr);
					if(result instanceof HashMap){
						Map<String, List<MemberCondition>> map = (Map<String, List<MemberCondition>>)result;
						for(Map.Entry<String, List<MemberCondition>> entry : map.entrySet()){
							if(entry.getKey().equals("templateFilter")){
								continue;
							}
							if(entry.getKey().equals(SysDimensionEnum.Entity.getNumber() + "$default")){
								continue;
							}
							if(SysDimensionEnum.Entity.getNumber().equals( entry.getKey())){
								entityCondition.addAll(entry.getValue());
							}
						}
					}
				}
				// With no explicit entity conditions, the entity range becomes every member under
				// the current entity.
				if(CollectionUtils.isEmpty(entityCondition)){
					//人为补全为全组织
					allDimMems.put(SysDimensionEnum.Entity.getNumber(),entityNumberSet);
				}else{
					// Conditions are resolved to member numbers using the caches of the
					// spreadsheet's model and the template's business model, and the Entity sets
					// from every result are merged into one range.
					List<Map<String, List<MemberCondition>>> list = new ArrayList<>(16);
					entityConditionMap = new HashMap<>(1);
					entityConditionMap.put(SysDimensionEnum.Entity.getNumber(), entityCondition);
					list.add(entityConditionMap);
					memberPropCache = MemberPropCacheService.getOrCreate(spreadManager.getModelobj().getId());
					IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(spreadManager.getModelobj().getId());
					//解析出条件具体匹配的成员
					List<Map<String, Set<String>>> filterMemberNumberList = new ArrayList<>(list.size());
					ReportDimFilterUtils.resolveFilterMember(list, memberPropCache, modelCacheHelper, filterMemberNumberList,
							templateModel.getTemplateBaseInfo().getBizModel(),entityNumber);
					Set<String> filterEntitySet = new HashSet<>(16);
					for(Map<String,Set<String>> stringSetMap : filterMemberNumberList){
						filterEntitySet.addAll(stringSetMap.get(SysDimensionEnum.Entity.getNumber()));
					}
					allDimMems.put(SysDimensionEnum.Entity.getNumber(),filterEntitySet);

				}
			}

			// A single dimension with no members means no CheckRange is built for a non-fixed
			// template, and the first empty dimension found is logged.
			boolean hasEmptyMember = false;
			for(Map.Entry<String, Set<String>> stringSetEntry : allDimMems.entrySet()){
				if(CollectionUtils.isEmpty(stringSetEntry.getValue())){
					hasEmptyMember = true;
					log.info("empty dim:" + stringSetEntry.getKey());
					break;
				}
			}

			if(!hasEmptyMember){

				// Uses the spreadsheet's dimension views directly and the relations stored under
				// "dynamic".
				checkRangeList.add(new CheckRange(1, dimensionViews, allDimMems, reportRelationMap.get("dynamic")));
			}

		}


		// Null makes the caller delete old check reports and report the sheet as empty.
		if(checkRangeList.isEmpty()){
			return null;
		}

		// Sequence numbers follow list order from zero, so three kept areas get 0, 1 and 2;
		// skipped areas use no number.
		AtomicInteger i = new AtomicInteger();
		checkRangeList.forEach(e->{
			e.setSeq(i.getAndIncrement());
		});

		// 获取报表实例
		List<ReportProcess> reportProcessList = ReportProcessServiceImpl.getInstance().getReportProcess(Lists.newArrayList(processId));
		if(CollectionUtils.isEmpty(reportProcessList)){
			throw new KDBizException(ResManager.loadKDString("报表实例不存在。", "ExportCommand_22",
					"epm-eb-formplugin", new Object[0]));
		}


		ReportCheckRange reportCheckRange = new ReportCheckRange();
		reportCheckRange.setDatasetId(templateModel.getTemplateBaseInfo().getDatasetID());
		reportCheckRange.setTemplateId(templateModel.getTemplateBaseInfo().getId());
		reportCheckRange.setReportProcessId(formPlugin.getReportProcessPlugin().getProcessId());
		reportCheckRange.setCheckRangeList(checkRangeList);
		reportCheckRange.setBizModelId(templateModel.getTemplateBaseInfo().getBizModel());
		// The current period is taken from the first report instance returned.
		reportCheckRange.setCurrPeriodId(reportProcessList.get(0).getPeriodId());
		reportCheckRange.setDimRelList(templateModel.getTemplateBaseInfo().getDimRelations());
		// The relation map is built from the template's dimension relations for its business
		// model.
		reportCheckRange.setDimRelMap(DimensionRelationUtils.getRelationMap(this.formPlugin.getModelId()
				,reportCheckRange.getBizModelId(),reportCheckRange.getDimRelList()));

		//按中央审批单过滤检查范围
		ApproveUtils.getInstance().filterExamineRangeByCentralBill(reportCheckRange,
				ApproveBillHelper.getAppBillIdFromPage(formView),modelCache);

		return reportCheckRange;
	}

	/**
	 * Replaces the members of Entity, BudgetPeriod, DataType and Version page dimensions with
	 * those of the report instance. Entity takes the instance's entity in the template's Entity
	 * view, expanded with the ONLY range. BudgetPeriod uses view 0 expanded with ALL, and DataType
	 * and Version become single numbers. Example: {Entity:{E1,E2}, Account:{A}} with Entity and
	 * Version page dimensions and instance entity E1 becomes {Entity: E1's ONLY set, Version:{V},
	 * Account:{A}}. The input is returned unchanged when there is no instance, no page dimension,
	 * or none in the set.
	 */
	private Map<String, Set<String>> replacePageDim(IModelCacheHelper modelCache, Map<String, Set<String>> allDimMems,
													ITemplateModel templateModel, Long processId) {

		List<ReportProcess> reportProcessList = ReportProcessServiceImpl.getInstance().getReportProcess(Lists.newArrayList(processId));

		ReportProcess reportProcess = null;
		if(CollectionUtils.isNotEmpty(reportProcessList)){
			reportProcess = reportProcessList.get(0);
		}else{
			return allDimMems;
		}

		List<IPageDimensionEntry> pageMems = templateModel.getPagemembentry();

		if(reportProcess == null || CollectionUtils.isEmpty(pageMems)){
			return allDimMems;
		}

		// A fresh map is filled so the caller's map is only read. A replaced page dimension is
		// added even when the spreadsheet had no entry for it.
		Map<String, Set<String>> newDimMembers = Maps.newHashMapWithExpectedSize(allDimMems.size());
		for (IPageDimensionEntry pageMem : pageMems) {
			String dimNumber = pageMem.getDimension().getNumber();
			if(replaceDimSets.contains(dimNumber)){
				switch (dimNumber){
					case "Entity":
						Map<String, Long> dimensionView = templateModel.getDimemsionViews();
						Long viewId = dimensionView.get(SysDimensionEnum.Entity.getNumber());
						Long entityId = reportProcess.getEntityId();
						Member member = modelCache.getMember(dimNumber, viewId, entityId);
						Set<String> members = modelCache.getMember(dimNumber, viewId, member.getNumber(),
								RangeEnum.ONLY.getIndex()).stream()
								.map(x -> x.getNumber()).collect(Collectors.toSet());
						newDimMembers.put(dimNumber,members);
						break;
					case "BudgetPeriod":
						Long periodId = reportProcess.getPeriodId();
						Member periodMember = modelCache.getMember(dimNumber, 0L, periodId);
						Set<String> periodMembers = modelCache.getMember(dimNumber, 0L, periodMember.getNumber(),
								RangeEnum.ALL.getIndex()).stream().map(x -> x.getNumber()).collect(Collectors.toSet());
						newDimMembers.put(dimNumber,periodMembers);
						break;
					case "DataType":
						Long dataTypeId = reportProcess.getDataTypeId();
						Member dataTypeMember = modelCache.getMember(dimNumber, 0L, dataTypeId);
						newDimMembers.put(dimNumber,Sets.newHashSet(dataTypeMember.getNumber()));
						break;
					case "Version":
						Long versionId = reportProcess.getVersionId();
						Member versionMember = modelCache.getMember(dimNumber, 0L, versionId);
						newDimMembers.put(dimNumber,Sets.newHashSet(versionMember.getNumber()));
						break;
				}
			}
		}
		if(newDimMembers.isEmpty()){
			return allDimMems;
		}
		// Dimensions that were not replaced are copied over with their original member sets.
		allDimMems.forEach((dimNumber, memNumbers) -> {
			if(!newDimMembers.containsKey(dimNumber)){
				newDimMembers.put(dimNumber,memNumbers);
			}
		});
		return newDimMembers;
	}
}
