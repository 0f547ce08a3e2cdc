/*
 * Enumerates the outcomes of an examine check, each pairing the integer stored in the result table
 * with a pass flag and a multilingual label. Values 0 to 3 carry pass true and 4 to 6 carry false.
 * Callers use getByIndex to turn a stored integer back into a constant, then isPass to decide
 * whether the result blocks.
 */
package kd.epm.eb.common.examine.enums;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * 勾稽检查结果。index 存于 eb_examine_result_report.result
 */
public enum ExamineCheckResultEnum {

    NoExamine(0, true, new MultiLangEnumBridge("未检测关联的勾稽关系。", "ExamineCheckResultEnum_0", "epm-eb-common")),
    Pass(1, true, new MultiLangEnumBridge("通过", "ExamineCheckResultEnum_1", "epm-eb-common")),
    Annotation(2, true, new MultiLangEnumBridge("批注通过", "ExamineCheckResultEnum_2", "epm-eb-common")),
    NoPassIgnore(3, true, new MultiLangEnumBridge("不通过(不影响提交)", "ExamineCheckResultEnum_3", "epm-eb-common")),
    NoPassCanAnnotation(4, false, new MultiLangEnumBridge("不通过(可批注)", "ExamineCheckResultEnum_4", "epm-eb-common")),
    NoPass(5, false, new MultiLangEnumBridge("不通过", "ExamineCheckResultEnum_5", "epm-eb-common")),
    OverRange(6, false, new MultiLangEnumBridge("不通过(检查数据超出范围)", "ExamineCheckResultEnum_6", "epm-eb-common"));

    /**
     * Persisted value. getByIndex relies on these being unique; if two constants shared one index,
     * the first declared would win.
     */
    private final int index;

    private final boolean pass;

    private final MultiLangEnumBridge description;

    ExamineCheckResultEnum(int index, boolean pass, MultiLangEnumBridge description) {
        this.index = index;
        this.pass = pass;
        this.description = description;
    }

    public int getIndex() {
        return index;
    }

    /**
     * 是否通过：未检测、通过、批注通过、不影响提交的不通过均不阻止提交
     */
    public boolean isPass() {
        return pass;
    }

    public MultiLangEnumBridge getDescription() {
        return description;
    }

    /**
     * Scans all seven constants in turn. An index outside 0 to 6, such as a stored 7, returns
     * null, so callers must check for null before calling isPass.
     */
    public static ExamineCheckResultEnum getByIndex(int index) {
        for (ExamineCheckResultEnum value : values()) {
            if (value.index == index) {
                return value;
            }
        }
        return null;
    }
}
