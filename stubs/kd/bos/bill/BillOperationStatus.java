// Stand-in of the host platform, written from the plug-ins' calls: the status a list opens a bill in.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, AUDIT, VIEW
}
