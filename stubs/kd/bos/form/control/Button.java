// Stand-in of the host platform, written from the plug-ins' calls: a button, maybe bound to an operation.
package kd.bos.form.control;

public class Button extends Control {
    private String operationKey;

    public Button(String key) {
        super(key);
    }

    /** The operation a click runs after the click events, null for none. */
    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }
}
