// Stand-in of the host platform, written from the plug-ins' calls: hears a reference field's picker opening.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent e);
}
