/*
 * Adds a check result to the report process and approval bill identity inherited from
 * ExamineReportUnique. The result stays null until it is set.
 */
package kd.epm.eb.common.examine.domain.report;

import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;

/**
 * 勾稽检查报告：一张报表（报表流程，可带审批单）的检查结果
 */
public class ExamineCheckReport extends ExamineReportUnique {

    private ExamineCheckResultEnum examineCheckResultEnum;

    public ExamineCheckResultEnum getExamineCheckResultEnum() {
        return examineCheckResultEnum;
    }

    public void setExamineCheckResultEnum(ExamineCheckResultEnum examineCheckResultEnum) {
        this.examineCheckResultEnum = examineCheckResultEnum;
    }
}
