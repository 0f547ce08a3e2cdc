/*
 * Plain serializable bean for one report process row. ReportProcessServiceImpl fills it from the
 * columns of eb_reportprocess, and every field, boxed or String, stays null until it is set.
 */
package kd.epm.eb.common.reportprocess.entity.domain;

import java.io.Serializable;

/**
 * A report process (eb_reportprocess): a template filled for one entity, period, data type and
 * version, with its status.
 */
public class ReportProcess implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    /**
     * This id and the ones below refer to other records (template, entity, period, data type,
     * version). The service reads each one from the column of the matching name.
     */
    private Long modelId;
    private Long templateId;
    private Long entityId;
    private Long periodId;
    private Long dataTypeId;
    private Long versionId;
    /**
     * Raw string read from the status column; this class does not check its value.
     */
    private String status;
    private String processType;
    /**
     * Id read from the taskprocess column.
     */
    private Long taskProcessId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Long getDataTypeId() {
        return dataTypeId;
    }

    public void setDataTypeId(Long dataTypeId) {
        this.dataTypeId = dataTypeId;
    }

    public Long getVersionId() {
        return versionId;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProcessType() {
        return processType;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    public Long getTaskProcessId() {
        return taskProcessId;
    }

    public void setTaskProcessId(Long taskProcessId) {
        this.taskProcessId = taskProcessId;
    }
}
