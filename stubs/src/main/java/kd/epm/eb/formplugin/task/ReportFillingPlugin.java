// Stand-in for the product's report-filling form plugin that holds an open report: it loads the report process,
// its template and the report's members (the template's members expanded through the model cache, the page
// dimensions from the report process) from the tables, as the opened sheet would hold them.
package kd.epm.eb.formplugin.task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.reportprocess.entity.domain.ReportProcess;
import kd.epm.eb.common.reportprocess.service.impl.ReportProcessServiceImpl;
import kd.epm.eb.spread.baseplugin.AbstractReportPlugin;
import kd.epm.eb.spread.template.BaseEntry;
import kd.epm.eb.spread.template.TemplateModel;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.utils.ReportVar.ReportVarUtil;

public class ReportFillingPlugin extends AbstractReportPlugin {

    public ReportFillingPlugin(Long processId) {
        ReportProcess process = ReportProcessServiceImpl.getInstance().getReportProcess(List.of(processId)).get(0);
        this.processId = processId;
        this.processType = process.getProcessType();
        this.taskProcessId = process.getTaskProcessId();
        this.templateModel = TemplateModel.load(process.getTemplateId());
        Long modelId = templateModel.getModelId();
        this.modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        templateModel.initDimensionViewsFromDataSet();
        Map<String, Long> views = templateModel.getDimemsionViews();
        String entityDim = SysDimensionEnum.Entity.getNumber();
        Long entityViewId = views.getOrDefault(entityDim, 0L);
        Member entity = modelCacheHelper.getMember(entityDim, entityViewId, process.getEntityId());
        this.currentEntityViewId = String.valueOf(entityViewId);
        this.currentEntityNumber = entity.getNumber();
        this.currentEntityLongNumber = entity.getLongNumber();

        Map<String, Map<String, String>> varValues = ReportVarUtil.getVarValues(processType, modelId, taskProcessId, "1");
        Map<String, Set<String>> members = new HashMap<>(16);
        ((TemplateModel) templateModel).getRowColMembers().values().forEach(area -> area.forEach((dim, mems) -> {
            Set<String> numbers = members.computeIfAbsent(dim, k -> new HashSet<>(16));
            for (kd.epm.eb.common.model.Member mem : mems) {
                String number = ReportVarUtil.getRealDimByVar(modelId, mem.getNumber(), dim, varValues);
                modelCacheHelper.getMember(dim, views.get(dim), number, mem.getRange()).forEach(m -> numbers.add(m.getNumber()));
            }
        }));
        members.put(entityDim, new HashSet<>(Set.of(entity.getNumber())));
        putPage(members, SysDimensionEnum.BudgetPeriod.getNumber(), process.getPeriodId());
        putPage(members, SysDimensionEnum.DataType.getNumber(), process.getDataTypeId());
        putPage(members, SysDimensionEnum.Version.getNumber(), process.getVersionId());
        EbSpreadManager manager = new EbSpreadManager();
        manager.setModelobj(new BaseEntry(modelId, modelCacheHelper.getModelobj().getNumber()));
        manager.setDimemsionViews(new HashMap<>(views));
        manager.setAlldimensionWithMembers(members);
        this.spreadManager = manager;
    }

    private void putPage(Map<String, Set<String>> members, String dim, Long memberId) {
        Member member = modelCacheHelper.getMember(dim, 0L, memberId);
        members.put(dim, new HashSet<>(Set.of(member.getNumber())));
    }
}
