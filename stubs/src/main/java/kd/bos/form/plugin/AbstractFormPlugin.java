// Stand-in for the platform's kd.bos.form.plugin.AbstractFormPlugin: the base of form plugins, bound to a view by the host.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;

public abstract class AbstractFormPlugin implements ClickListener {

    private IFormView view;

    /** Binds the plugin to its view, as the platform does when it creates the plugin for a page. */
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            Button button = view.getControl(key);
            button.addClickListener(this);
        }
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    @Override
    public void click(EventObject evt) {
    }
}
