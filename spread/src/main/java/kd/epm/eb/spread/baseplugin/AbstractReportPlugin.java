package kd.epm.eb.spread.baseplugin;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * The base of the plugins that hold an open report: its report process (and the task process of a
 * task report), the current entity, the model cache, the spread manager and the template.
 */
public abstract class AbstractReportPlugin extends AbstractFormPlugin {

    /**
     * Subclasses fill these fields, and this class only exposes them.
     */
    protected String processType;
    protected Long processId;
    /**
     * The task process, kept beside the report process for a task report.
     */
    protected Long taskProcessId;
    /**
     * The current entity in three forms: view id, number and long number.
     */
    protected String currentEntityViewId;
    protected String currentEntityNumber;
    protected String currentEntityLongNumber;
    protected IModelCacheHelper modelCacheHelper;
    protected IEbSpreadManager spreadManager;
    protected ITemplateModel templateModel;

    /** ProcessTypeEnum number of the report process: report or task. */
    public String getProcessType() {
        return processType;
    }

    public Long getProcessId() {
        return processId;
    }

    public Long getTaskProcessId() {
        return taskProcessId;
    }

    public String getCurrentEntityViewId() {
        return currentEntityViewId;
    }

    public String getCurrentEntityNumber() {
        return currentEntityNumber;
    }

    public String getCurrentEntityLongNumber() {
        return currentEntityLongNumber;
    }

    public IModelCacheHelper getModelCacheHelper() {
        return modelCacheHelper;
    }

    public IEbSpreadManager getSpreadManager() {
        return spreadManager;
    }

    public ITemplateModel getTemplateModel() {
        return templateModel;
    }
}
