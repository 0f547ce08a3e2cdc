/*
 * Serializable request to examine one report. It holds the executing user id, the model id, the
 * trigger event and process type enums, the ReportCheckRange with the report's ranges, and a
 * nested map of variable values. Every field is null until its setter is called, and getters
 * return the stored references.
 */
package kd.epm.eb.common.examine.request;

import java.io.Serializable;
import java.util.Map;

import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.common.enums.TriggerEventEnum;

/**
 * A request to check one report: who, which model, on which event, over which ranges.
 */
public class SingleExamineCheckRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long executorId;
    private Long modelId;
    private TriggerEventEnum triggerEvent;
    private ProcessTypeEnum processTypeEnum;
    /**
     * Carries the report's identifying ids and its CheckRange list; this request adds who runs the
     * check and on which event.
     */
    private ReportCheckRange reportCheckRange;
    /**
     * String keys mapping to String-to-String maps. The field stays null when setVarValues is
     * never called, so readers must check for null.
     */
    private Map<String, Map<String, String>> varValues;

    public Long getExecutorId() {
        return executorId;
    }

    public void setExecutorId(Long executorId) {
        this.executorId = executorId;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public TriggerEventEnum getTriggerEvent() {
        return triggerEvent;
    }

    public void setTriggerEvent(TriggerEventEnum triggerEvent) {
        this.triggerEvent = triggerEvent;
    }

    public ProcessTypeEnum getProcessTypeEnum() {
        return processTypeEnum;
    }

    public void setProcessTypeEnum(ProcessTypeEnum processTypeEnum) {
        this.processTypeEnum = processTypeEnum;
    }

    public ReportCheckRange getReportCheckRange() {
        return reportCheckRange;
    }

    public void setReportCheckRange(ReportCheckRange reportCheckRange) {
        this.reportCheckRange = reportCheckRange;
    }

    public Map<String, Map<String, String>> getVarValues() {
        return varValues;
    }

    public void setVarValues(Map<String, Map<String, String>> varValues) {
        this.varValues = varValues;
    }
}
