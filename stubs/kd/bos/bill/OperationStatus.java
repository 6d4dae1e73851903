// Stand-in of the host platform, written from the plug-ins' calls: the status a form opens in.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
