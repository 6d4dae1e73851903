// Stand-in of the host platform, written from the plug-ins' calls: a form this one opened was closed.
package kd.bos.form.events;

import java.util.EventObject;

public class ClosedCallBackEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String actionId;
    private final transient Object returnData;

    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        super(source);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    /** What the closed form returned with returnDataToParent, null when nothing. */
    public Object getReturnData() {
        return returnData;
    }
}
