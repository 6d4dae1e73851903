// Stand-in of the host platform, written from the plug-ins' calls: what to open and with which params.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private String formId;
    private String caption;
    private String parentPageId;
    private OperationStatus status = OperationStatus.ADDNEW;
    private boolean hasRight;
    private CloseCallBack closeCallBack;
    private final OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new LinkedHashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /** The value of a custom param, null when missing. */
    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    /** The live map of custom params. */
    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    /** Replaces the custom params with a copy of the given ones (the live map stays the same). */
    public void setCustomParams(Map<String, Object> params) {
        customParams.clear();
        if (params != null) {
            customParams.putAll(params);
        }
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    /** The page id of the form that opened this one. */
    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }
}
