// Stand-in of the host platform, written from the plug-ins' calls: an open form as its plug-ins see it.
package kd.bos.form;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    /** The control of the key, null for a key the form does not know. */
    <T extends Control> T getControl(String key);

    /** The form that opened this one, null when none. */
    IFormView getParentView();

    /** The open form of the page id, null when none. */
    IFormView getViewNoPlugin(String pageId);

    /** This form's page cache for IPageCache.class, its model for IDataModel.class, else null. */
    <T> T getService(Class<T> type);

    /** Runs the operation; null when a plug-in cancelled it. */
    OperationResult invokeOperation(String operationKey);

    OperationResult invokeOperation(String operationKey, OperateOption option);

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    void close();

    void setEnable(Boolean enable, String... keys);

    void setVisible(Boolean visible, String... keys);

    void updateView();

    void updateView(String key);

    void showTipNotification(String message);

    void showTipNotification(String message, Integer duration);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showSuccessNotification(String message, Integer duration);

    void showMessage(String message);

    void showMessage(String message, String detail, MessageTypes type);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);
}
