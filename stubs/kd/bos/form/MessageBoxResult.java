// Stand-in of the host platform, written from the plug-ins' calls: the answer to a confirm box.
// The host reports OK as Yes, as the platform does, so there is no OK value.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel
}
