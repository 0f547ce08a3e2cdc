package kd.epm.eb.common.examine.domain.report;

/**
 * 勾稽检查报告（按结果行查询）：一行 eb_examine_result_report
 */
public class ExamineCheckReportV1 extends ExamineCheckReport {
}
