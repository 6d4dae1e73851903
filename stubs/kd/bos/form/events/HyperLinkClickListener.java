// Stand-in of the host platform, written from the plug-ins' calls: hears the link clicks of a grid.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent e);
}
