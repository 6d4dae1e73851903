// Stand-in of the host platform, written from the plug-ins' calls: base of the plug-ins of a bill form.
package kd.bos.bill;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBillPlugIn extends AbstractFormPlugin {
    /** After a stored record was loaded into the model. */
    public void afterLoadData(EventObject e) {
    }
}
