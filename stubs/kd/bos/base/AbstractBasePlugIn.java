// Stand-in of the host platform, written from the plug-ins' calls: base of the plug-ins of a base-data form.
package kd.bos.base;

import kd.bos.bill.AbstractBillPlugIn;

public class AbstractBasePlugIn extends AbstractBillPlugIn {
}
