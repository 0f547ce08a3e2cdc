/*
 * Reads and deletes examine results. Each eb_examine_result_report row is one report's result on
 * one examine relation, where a report is a report process plus an optional approval bill. The
 * entity name and the bill id reader are shared with ExamineCheckDataServiceImpl.
 */
package kd.epm.eb.business.examinev2.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReportV1;
import kd.epm.eb.common.examine.domain.report.ExamineReportUnique;
import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;
import kd.epm.eb.common.utils.SqlBatchUtils;

/**
 * 勾稽检查报告服务：eb_examine_result_report 一行为一张报表（报表流程 + 审批单）在一条勾稽关系上的检查结果
 */
public class ExamineCheckReportServiceImpl {

    public static final String ENTITY = "eb_examine_result_report";

    private static final ExamineCheckReportServiceImpl INSTANCE = new ExamineCheckReportServiceImpl();

    public static ExamineCheckReportServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 按结果行ID查询检查报告
     */
    public List<ExamineCheckReportV1> queryCheckReportByListV1(List<Long> ids) {
        List<ExamineCheckReportV1> reports = new ArrayList<>(16);
        // Null or empty ids return an empty, mutable list without querying.
        if (ids == null || ids.isEmpty()) {
            return reports;
        }
        // No sort is given, so the reports follow the query's row order, not the order of ids.
        DynamicObjectCollection rows = QueryServiceHelper.query(ENTITY, "reportprocess,approvebillid,result",
                new QFilter("id", "in", ids).toArray());
        for (DynamicObject row : rows) {
            ExamineCheckReportV1 report = new ExamineCheckReportV1();
            report.setReportProcessId(row.getLong("reportprocess"));
            report.setApproveBillId(approveBillId(row));
            report.setExamineCheckResultEnum(ExamineCheckResultEnum.getByIndex(row.getInt("result")));
            reports.add(report);
        }
        return reports;
    }

    /**
     * 删除报表的检查报告：按报表流程（有审批单时再按审批单）；examineIds 不为空时只删这些勾稽关系的结果
     */
    public void deleteCheckReport(List<ExamineReportUnique> reportUniques, Collection<Long> examineIds) {
        if (reportUniques == null) {
            return;
        }
        // Runs one delete per report. A null list does nothing, and so does an empty one.
        for (ExamineReportUnique unique : reportUniques) {
            StringBuilder sql = new StringBuilder("delete from eb_examine_result_report where reportprocess = ?");
            List<Object> params = new ArrayList<>(4);
            params.add(unique.getReportProcessId());
            // Without a bill id, the delete covers the rows of every bill for the process.
            if (unique.getApproveBillId() != null) {
                sql.append(" and approvebillid = ?");
                params.add(unique.getApproveBillId());
            }
            // Null or empty examineIds add no examine filter.
            if (examineIds != null && !examineIds.isEmpty()) {
                sql.append(" and examine in (").append(SqlBatchUtils.getBatchParamsSql(examineIds.size())).append(")");
                // Parameters follow the order of the SQL: the process, then the bill if there is
                // one, then the examine ids in the collection's iteration order.
                params.addAll(examineIds);
            }
            DB.execute(BgBaseConstant.epm, sql.toString(), params.toArray());
        }
    }

    /**
     * Keeps a missing bill as null rather than 0, and accepts any Number read from the row.
     */
    static Long approveBillId(DynamicObject row) {
        Object value = row.get("approvebillid");
        return value == null ? null : ((Number) value).longValue();
    }
}
