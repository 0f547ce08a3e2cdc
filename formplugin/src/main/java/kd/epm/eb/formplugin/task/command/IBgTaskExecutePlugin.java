package kd.epm.eb.formplugin.task.command;

import kd.bos.form.IFormView;
import kd.epm.eb.spread.baseplugin.AbstractReportPlugin;

/**
 * A task plugin that runs commands (BgTaskExecuteCommand) on the report it holds open.
 */
public interface IBgTaskExecutePlugin {

    Long getModelId();

    IFormView getView();

    /**
     * The report plugin that commands act through.
     */
    AbstractReportPlugin getReportProcessPlugin();
}
