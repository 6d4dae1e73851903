// Stand-in of the host platform, written from the plug-ins' calls: base of the plug-ins of a standard tree list.
package kd.bos.list.plugin;

public class StandardTreeListPlugin extends AbstractTreeListPlugin {
}
