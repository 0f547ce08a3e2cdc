// Stand-in for the platform's form view: an in-memory IFormView that keeps what it is told (notifications, forms shown, data returned, closed...).
package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;

public class StandInFormView implements IFormView {

    private final FormShowParameter showParameter;
    private final IFormView parentView;
    private final String pageId;
    private final IPageCache pageCache = new PageCache();
    private final StandInDataModel model = new StandInDataModel();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<Map<String, Object>> notifications = new ArrayList<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final List<FormShowParameter> formsShown = new ArrayList<>();
    private final List<String> updatedViews = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private Object returnedToParent;
    private Object returnData;
    private boolean closed;

    public StandInFormView(FormShowParameter showParameter, IFormView parentView) {
        this.showParameter = showParameter;
        this.parentView = parentView;
        this.pageId = showParameter.getPageId() != null ? showParameter.getPageId() : UUID.randomUUID().toString().replace("-", "");
    }

    public String getPageId() {
        return pageId;
    }

    public IFormView getParentView() {
        return parentView;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    public IDataModel getModel() {
        return model;
    }

    /** The control put on the form with this key; the form's layout is not known here, so any other key asked for is a button. */
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, Button::new);
    }

    /** Puts a control on the form (as its layout would), by its key. */
    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    /** What the platform does when the user clicks the control with this key. */
    public void click(String key) {
        Button button = getControl(key);
        button.click();
    }

    public void setVisible(Boolean isVisible, String... keys) {
        for (String key : keys) {
            visible.put(key, isVisible);
        }
    }

    /**
     * Only records the parameter for told(); no page is created here, while the platform's view
     * opens the form on the client.
     */
    public void showForm(FormShowParameter parameter) {
        formsShown.add(parameter);
    }

    /**
     * Notifications are only recorded here for told(); the platform's view shows them to the user.
     */
    private void notify(String type, String message) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("type", type);
        n.put("text", message);
        notifications.add(n);
    }

    public void showTipNotification(String message) {
        notify("tip", message);
    }

    public void showErrorNotification(String message) {
        notify("error", message);
    }

    public void showSuccessNotification(String message) {
        notify("success", message);
    }

    /**
     * Only stores the data for told(); nothing reaches the parent view here, while the platform
     * hands it to the parent page.
     */
    public void returnDataToParent(Object data) {
        this.returnedToParent = data;
    }

    public void setReturnData(Object data) {
        this.returnData = data;
    }

    public void updateView(String key) {
        updatedViews.add(key);
    }

    /**
     * Only records the URL for told(); the platform's view has the client fetch it.
     */
    public void download(String url) {
        downloads.add(url);
    }

    /**
     * Only sets a flag that told() reports; the view keeps working afterwards, while the
     * platform's view closes the page.
     */
    public void close() {
        closed = true;
    }

    /** What the view was told, for printing (empty parts left out). */
    public Map<String, Object> told() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("pageId", pageId);
        putIfAny(out, "notifications", notifications);
        putIfAny(out, "pageCache", pageCache.getAll());
        if (parentView != null) {
            putIfAny(out, "parentPageCache", parentView.getPageCache().getAll());
        }
        putIfAny(out, "visible", visible);
        List<Map<String, Object>> forms = new ArrayList<>();
        for (FormShowParameter p : formsShown) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("formId", p.getFormId());
            f.put("pageId", p.getPageId());
            f.put("caption", p.getCaption());
            f.put("showType", p.getOpenStyle().getShowType());
            f.put("targetKey", p.getOpenStyle().getTargetKey());
            f.put("customParams", p.getCustomParams());
            forms.add(f);
        }
        putIfAny(out, "formsShown", forms);
        putIfAny(out, "entries", model.getEntries());
        putIfAny(out, "updatedViews", updatedViews);
        putIfAny(out, "downloads", downloads);
        if (returnedToParent != null) {
            out.put("returnedToParent", returnedToParent);
        }
        if (returnData != null) {
            out.put("returnData", returnData);
        }
        out.put("closed", closed);
        return out;
    }

    private static void putIfAny(Map<String, Object> out, String key, Object value) {
        if (value instanceof Map && ((Map<?, ?>) value).isEmpty() || value instanceof List && ((List<?>) value).isEmpty()) {
            return;
        }
        out.put(key, value);
    }
}
