// Stand-in of the host platform, written from the plug-ins' calls: hears the item clicks of a toolbar.
package kd.bos.form.control.events;

public interface ItemClickListener {
    default void beforeItemClick(BeforeItemClickEvent e) {
    }

    void itemClick(ItemClickEvent e);
}
