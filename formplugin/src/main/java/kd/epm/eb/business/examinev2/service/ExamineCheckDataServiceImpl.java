/*
 * Turns stored examine results into one record per report, keyed by report process and approval
 * bill. Each record carries the result of every examine relation found for that report. It reads
 * through the result entity and the bill id reader of ExamineCheckReportServiceImpl.
 */
package kd.epm.eb.business.examinev2.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReportV2;
import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;

/**
 * 勾稽检查数据服务：检查结果按报表分组，与勾稽关系交叉
 */
public class ExamineCheckDataServiceImpl {

    private static final ExamineCheckDataServiceImpl INSTANCE = new ExamineCheckDataServiceImpl();

    public static ExamineCheckDataServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 查询结果行，按报表（报表流程 + 审批单）分组：每张报表一条，带各勾稽关系的结果
     */
    public List<ExamineCheckReportV2> queryGroupCrossData(List<QFilter> filters) {
        // Sorting by process, bill and examine number puts each report's rows together and in
        // examine number order.
        DynamicObjectCollection rows = QueryServiceHelper.query(ExamineCheckReportServiceImpl.ENTITY,
                "reportprocess,approvebillid,examine.number,examine.name,result", filters.toArray(new QFilter[0]),
                "reportprocess,approvebillid,examine.number");
        // Insertion order keeps the reports in the order of their first rows.
        Map<String, ExamineCheckReportV2> reports = new LinkedHashMap<>(16);
        for (DynamicObject row : rows) {
            Long reportProcessId = row.getLong("reportprocess");
            Long approveBillId = ExamineCheckReportServiceImpl.approveBillId(row);
            // A null bill id gives the key "5|null" for process 5, separate from "5|7" for bill 7.
            ExamineCheckReportV2 report = reports.computeIfAbsent(reportProcessId + "|" + approveBillId, k -> {
                ExamineCheckReportV2 v2 = new ExamineCheckReportV2();
                v2.setReportProcessId(reportProcessId);
                v2.setApproveBillId(approveBillId);
                // The report name is "5" without a bill and "5/7" with bill 7.
                v2.setReportName(approveBillId == null ? String.valueOf(reportProcessId) : reportProcessId + "/" + approveBillId);
                return v2;
            });
            // Results are keyed by "number name", so a second row with the same examine replaces
            // the earlier result.
            report.getRelationResults().put(row.getString("examine.number") + " " + row.getString("examine.name"),
                    ExamineCheckResultEnum.getByIndex(row.getInt("result")));
        }
        return new ArrayList<>(reports.values());
    }
}
