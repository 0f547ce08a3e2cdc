package kd.epm.eb.formplugin.task.command;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/**
 * A command a task plugin runs: it holds the plugin, its view and page cache for doExecute.
 */
public abstract class BgTaskExecuteCommand {

    protected IBgTaskExecutePlugin formPlugin;
    protected IFormView formView;
    protected IPageCache pageCache;

    /**
     * The fields are set from the plugin before doExecute runs, so subclasses can read formView
     * and pageCache there. Each call overwrites them.
     */
    public void execute(IBgTaskExecutePlugin formPlugin) {
        this.formPlugin = formPlugin;
        this.formView = formPlugin.getView();
        this.pageCache = formView.getPageCache();
        doExecute(formPlugin);
    }

    public abstract void doExecute(IBgTaskExecutePlugin formPlugin);
}
