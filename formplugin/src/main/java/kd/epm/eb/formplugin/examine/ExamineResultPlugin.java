/*
 * Shows examine check reports for a set of report processes in a cross-table form embedded in the
 * "crosspanel" container, and lets the user confirm or export them. afterCreateNewData builds a
 * QFilter from the form's custom params: either a "reportIds" list or serialized reports.
 * showInContainerCross then resolves that filter to report record ids, caches them under "ids" and
 * opens "eb_examine_cross" with an id filter. The button handler reads the cached "ids", so the
 * buttons only have data to act on after showInContainerCross has found a non-null filter. OK
 * checks whether every report passed; the export buttons check permission, then export by row or
 * by column.
 */
package kd.epm.eb.formplugin.examine;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.examinev2.service.ExamineCheckDataServiceImpl;
import kd.epm.eb.business.examinev2.service.ExamineCheckReportServiceImpl;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReportV1;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReportV2;
import kd.epm.eb.common.examine.domain.report.ExamineReportUnique;
import kd.epm.eb.common.pageinteraction.MainPage;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.common.utils.base.JsonUtils;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.model.permission.MemberPermHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 勾稽报告
 **/
public class ExamineResultPlugin extends AbstractFormPlugin implements MainPage {

    /**
     * 确定
     */
    private static final String BTN_OK = "btn_ok";
    /**
     * 导出报告
     */
    private static final String BTN_EXPORT = "btn_export";
    /**
     * 按列导出
     */
    private static final String BTN_EXPORT_BY_COLUMN = "btn_export2";

    /**
     * 注册事件
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK, BTN_EXPORT, BTN_EXPORT_BY_COLUMN);
    }

    /**
     * 初始化页面数据
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Serialized reports are used only when "reportIds" is empty; otherwise they are ignored.
        String examineCheckReportJson = this.getView().getFormShowParameter().getCustomParam("examineCheckReport");
        String json = this.getView().getFormShowParameter().getCustomParam("reportIds");
        String schemeOrTaskId = getView().getFormShowParameter().getCustomParam("schemeOrTaskId");
        if (StringUtils.isNotBlank(schemeOrTaskId)) {
            getPageCache().put("schemeOrTaskId", schemeOrTaskId);
        }
        // A non-empty "reportIds" param takes priority and is used directly as report process ids
        // in the else branch.
        if (!kd.epm.eb.common.utils.StringUtils.isNotEmpty(json)) {
            List<ExamineCheckReport> examineCheckReport = SerializationUtils.fromJsonStringToList(examineCheckReportJson, ExamineCheckReport.class);
            // Reports without an approve bill are matched by report process id alone, collected
            // into one "in" condition.
            List<Long> reportProcessIds = examineCheckReport.stream().filter(x -> x.getApproveBillId() == null).map(x -> {
                return x.getReportProcessId();
            }).collect(Collectors.toList());
            List<ExamineReportUnique> examineReportUniques = examineCheckReport.stream().map(x -> {
                ExamineReportUnique examineReportUnique = new ExamineReportUnique();
                examineReportUnique.setApproveBillId(x.getApproveBillId());
                examineReportUnique.setReportProcessId(x.getReportProcessId());
                return examineReportUnique;
            }).collect(Collectors.toList());
            // Each report with an approve bill adds its own AND pair OR-ed onto the filter. For
            // example, (p1,b1), (p2,b2) and p3 without a bill give (p1 and b1) or (p2 and b2) or
            // reportprocess in [p3].
            List<ExamineReportUnique> hasApproveBill = examineReportUniques.stream().filter(x -> x.getApproveBillId() != null).collect(Collectors.toList());
            QFilter qFilter = null;
            for (ExamineReportUnique examineReportUnique : hasApproveBill) {
                if (qFilter == null) {
                    // The first pair starts the filter; later pairs are OR-ed onto it in place.
                    qFilter = new QFilter("reportprocess", "=", examineReportUnique.getReportProcessId()).and("approveBillId", "=", examineReportUnique.getApproveBillId());
                } else {
                    qFilter.or(new QFilter("reportprocess", "=", examineReportUnique.getReportProcessId()).and("approveBillId", "=", examineReportUnique.getApproveBillId()));
                }
            }

            if (!CollectionUtils.isEmpty(reportProcessIds)) {
                if (qFilter == null) {
                    qFilter = new QFilter("reportprocess", "in", reportProcessIds);
                } else {
                    qFilter.or("reportprocess", "in", reportProcessIds);
                }
            }
            // With an empty report list, qFilter stays null, so nothing is shown and no "ids" are
            // cached.
            this.showInContainerCross(qFilter);
            return;
        } else {
            // "reportIds" holds a JSON array of report process ids.
            List<Long> ids = (List<Long>) SerializationUtils.fromJsonString(json, List.class);

            QFilter filter = new QFilter("reportprocess", "in", ids);
            this.showInContainerCross(filter);
            return;
        }
    }

    /**
     * 点击事件回调。确定和导出报告按钮
     */
    @Override
    public void click(EventObject evt) {
        String key = ((Button) evt.getSource()).getKey();
        switch (key) {
            case BTN_OK:
                // These ids were cached by showInContainerCross; if they are missing, OK returns
                // without doing anything else.
                String json = this.getPageCache().get("ids");
                if (kd.epm.eb.common.utils.StringUtils.isEmpty(json)) {
                    return;
                }
                List<Long> ids = (List<Long>) SerializationUtils.fromJsonString(json, List.class);
                List<ExamineCheckReportV1> examineCheckReportsV1 = ExamineCheckReportServiceImpl.getInstance().queryCheckReportByListV1(ids);
                // result is true when at least one report did not pass.
                boolean result = examineCheckReportsV1.stream().anyMatch(e -> !e.getExamineCheckResultEnum().isPass());
                // The parent receives "success" only when the form was opened with key "commit"
                // and every report passed; in all other cases the form simply closes.
                if ("commit".equals(getKey())) {
                    if (!result) {
                        this.getView().returnDataToParent("success");
                    }
                }
                getView().close();
                break;
            case BTN_EXPORT:
                checkExportPerm();
                exportData(false);
                break;
            case BTN_EXPORT_BY_COLUMN:
                checkExportPerm();
                exportData(true);
                break;
        }
    }

    /**
     * Reads the "model" custom param and falls back to 0 when it is absent.
     */
    @Override
    public Long getModelId() {
        Long modelId = this.getView().getFormShowParameter().getCustomParam("model");
        if (modelId == null) {
            return 0L;
        }
        return modelId;
    }

    /**
     * The "key" value is read from the page cache first; if empty, it comes from the custom param
     * and is cached there when non-empty.
     */
    private String getKey() {
        String key = this.getPageCache().get("key");
        if (kd.epm.eb.common.utils.StringUtils.isEmpty(key)) {
            key = this.getView().getFormShowParameter().getCustomParam("key");
            if (kd.epm.eb.common.utils.StringUtils.isNotEmpty(key)) {
                this.getPageCache().put("key", key);
            }
        }
        return key;
    }

    /**
     * 在容器中以 交叉表格 展示
     */
    private void showInContainerCross(QFilter filter) {
        // A null filter means the input named no reports.
        if (filter == null) {
            return;
        }
        // Resolves the input filter to report record ids, so the child form and later exports all
        // work on the same id set.
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ExamineCheckReportServiceImpl.ENTITY, "id", filter.toArray());
        List<Long> ids = dynamicObjects.stream().map(p -> p.getLong("id")).collect(Collectors.toList());
        // The "ids" cache entry is what the OK and export actions depend on.
        this.getPageCache().put("ids", JsonUtils.getJsonString(ids));

        filter = new QFilter("id", "in", ids);
        //显示容器
        this.getView().setVisible(Boolean.TRUE, new String[]{"crosspanel"});
        this.getPageCache().put("isExamineVisible", "true");

        FormShowParameter showParameter = new FormShowParameter();
        // Resets the cached page pool to an empty map before the page id for "eb_examine_cross" is
        // obtained.
        this.getPageCache().put("pagePool", SerializationUtils.toJsonString(new HashMap()));
        String pageId = getPageIdAndCache(getPageCache(), "eb_examine_cross");
        showParameter.getOpenStyle().setTargetKey("crosspanel");
        showParameter.setPageId(pageId);
        showParameter.setCustomParam("model", getModelId());
        // The child form receives the id filter as a JSON list with one element.
        showParameter.setCustomParam("filter", SerializationUtils.toJsonString(Collections.singletonList(filter)));
        showParameter.setCustomParam("pagination", "false");
        showParameter.setCustomParam("single", "true");
        showParameter.setCustomParam("height", "511");
        showParameter.setFormId("eb_examine_cross");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setShowClose(true);
        showParameter.setCaption(ResManager.loadKDString("勾稽检查结果", "ExamineResultPlugin_0", "epm-eb-formplugin", new Object[0]));
        this.getView().showForm(showParameter);
    }

    /**
     * 导出报告
     *
     * @param exportDataByColumn 导出方式 false：按行导出 true：按列导出
     */
    private void exportData(boolean exportDataByColumn) {
        // Without cached ids, there is nothing to export and the method returns quietly.
        String json = this.getPageCache().get("ids");
        if (kd.epm.eb.common.utils.StringUtils.isEmpty(json)) {
            return;
        }
        List<Long> ids = (List<Long>) SerializationUtils.fromJsonString(json, List.class);
        QFilter filter = new QFilter("id", "in", ids);

        // Loads grouped cross data for the cached report ids.
        List<ExamineCheckReportV2> examineCheckReportV2s = ExamineCheckDataServiceImpl.getInstance().queryGroupCrossData(Collections.singletonList(filter));

        // When the ids yield no report data, the user gets an error instead of an empty export.
        if (CollectionUtils.isEmpty(examineCheckReportV2s)) {
            throw new KDBizException(ResManager.loadKDString("没有需要导出的勾稽关系检查报告。", "ExamineResultPlugin_16", "epm-eb-formplugin", new Object[0]));
        }
        // exportDataByColumn picks the layout: true exports by column, false by row.
        ExamineResultExportUtil.exportResultData(examineCheckReportV2s, getView(), exportDataByColumn);
    }

    /**
     * 检查导出按钮权限。
     * 有模型根权限的用户直接放行
     * 报表编制流程下需有“报表编制”节点的导出操作权限，其他流程类型直接放行
     */
    private void checkExportPerm() {
        Long modelId = getModelId();
        Long userId = UserUtils.getUserId();
        // Users with root permission on the model skip the item check.
        if (MemberPermHelper.ifUserHasRootPermByModel(userId, modelId)) {
            return;
        }
        // Because getProcessType defaults to REPORT, a missing "processType" param is still
        // permission-checked.
        if(ProcessTypeEnum.REPORT.equals(getProcessType())) {
            String entityId = "bgm_rptpreparation";
            String pointId = "2X8BI29NPEZC";
            int resultt = checkItemPermission(userId, modelId, getBizAppId(), entityId, pointId);
            // A result of 0 from the item check throws, and click calls this before exportData, so
            // nothing is exported.
            if (0 == resultt) {
                throw new KDBizException(ResManager.loadKDString("您没有报表编制的的勾稽报告导出操作权限。", "ExamineResultPlugin_11", "epm-eb-formplugin", new Object[0]));
            }
        }
    }

    /**
     * Maps the "processType" custom param to its enum by number, or returns REPORT when the param
     * is absent.
     */
    private ProcessTypeEnum getProcessType(){
        Object processType = getView().getFormShowParameter().getCustomParam("processType");
        if(processType != null){
            return ProcessTypeEnum.getProcessTypeByNumber(processType.toString());
        }
        return ProcessTypeEnum.REPORT;
    }
}
