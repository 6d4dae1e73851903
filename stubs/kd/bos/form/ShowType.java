// Stand-in of the host platform, written from the plug-ins' calls: how a shown form opens.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, Modal, InContainer
}
