// Stand-in for the product's examine (reconciliation) engine: no relation in any check range gives no report,
// else a report for the request's report process with result Pass. It keeps the last request it was sent.
package kd.epm.eb.business.examinev2.service;

import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;
import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;
import kd.epm.eb.common.examine.request.CheckRange;
import kd.epm.eb.common.examine.request.ReportCheckRange;
import kd.epm.eb.common.examine.request.SingleExamineCheckRequest;

public class ExamineCheckServiceImpl {

    private static final ExamineCheckServiceImpl INSTANCE = new ExamineCheckServiceImpl();

    private SingleExamineCheckRequest lastRequest;

    public static ExamineCheckServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The last request sent (null when none since the last call), for the example to print. */
    public SingleExamineCheckRequest takeLastRequest() {
        SingleExamineCheckRequest request = lastRequest;
        lastRequest = null;
        return request;
    }

    public ExamineCheckReport singleCheck(SingleExamineCheckRequest request) {
        lastRequest = request;
        ReportCheckRange range = request.getReportCheckRange();
        boolean hasRelation = false;
        for (CheckRange checkRange : range.getCheckRangeList()) {
            if (checkRange.getReportRelations() != null && !checkRange.getReportRelations().isEmpty()) {
                hasRelation = true;
            }
        }
        if (!hasRelation) {
            return null;
        }
        ExamineCheckReport report = new ExamineCheckReport();
        report.setReportProcessId(range.getReportProcessId());
        report.setExamineCheckResultEnum(ExamineCheckResultEnum.Pass);
        return report;
    }
}
