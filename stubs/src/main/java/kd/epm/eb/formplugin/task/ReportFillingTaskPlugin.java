// Stand-in for the product's task form plugin that runs commands on the report it holds open
// (a ReportFillingPlugin on the same view).
package kd.epm.eb.formplugin.task;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.epm.eb.formplugin.task.command.IBgTaskExecutePlugin;
import kd.epm.eb.spread.baseplugin.AbstractReportPlugin;

public class ReportFillingTaskPlugin extends AbstractFormPlugin implements IBgTaskExecutePlugin {

    private final ReportFillingPlugin reportPlugin;

    public ReportFillingTaskPlugin(IFormView view, Long processId) {
        setView(view);
        reportPlugin = new ReportFillingPlugin(processId);
        reportPlugin.setView(view);
    }

    @Override
    public Long getModelId() {
        return reportPlugin.getTemplateModel().getModelId();
    }

    @Override
    public AbstractReportPlugin getReportProcessPlugin() {
        return reportPlugin;
    }
}
