/*
 * Extends the check report with a report name and a map from each relation to its own check
 * result.
 */
package kd.epm.eb.common.examine.domain.report;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;

/**
 * 勾稽检查报告（交叉数据）：一张报表及其各勾稽关系的检查结果
 */
public class ExamineCheckReportV2 extends ExamineCheckReport {

    private String reportName;

    /**
     * 勾稽关系（编码 名称） -> 检查结果，按关系编码排序
     */
    private Map<String, ExamineCheckResultEnum> relationResults = new LinkedHashMap<>(16);

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * Returns the live LinkedHashMap, so callers fill it through this getter and iteration follows
     * insertion order; no setter exists.
     */
    public Map<String, ExamineCheckResultEnum> getRelationResults() {
        return relationResults;
    }
}
