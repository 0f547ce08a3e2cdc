// Stand-in for the platform's kd.bos.form.IFormView: what a form plugin tells its page.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    IFormView getParentView();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void returnDataToParent(Object data);

    void setReturnData(Object data);

    void updateView(String key);

    void download(String url);

    void close();
}
