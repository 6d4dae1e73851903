// Stand-in of the host platform, written from the plug-ins' calls: the kind of a message box.
package kd.bos.form;

public enum MessageTypes {
    Default
}
