// Stand-in of the host platform, written from the plug-ins' calls: base of the plug-ins of a tree list.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;

public class AbstractTreeListPlugin extends AbstractListPlugin {
    /** Set by the host before any callback runs. */
    protected ITreeListView treeListView;

    public ITreeListView getTreeListView() {
        return treeListView;
    }

    public ITreeModel getTreeModel() {
        return treeListView.getTreeModel();
    }

    public void initializeTree(EventObject e) {
    }

    public void setCustomerParam() {
    }

    public void initTreeToolbar(EventObject e) {
    }

    public void refreshNode(RefreshNodeEvent e) {
    }

    public void treeNodeClick(TreeNodeEvent e) {
    }

    public void expendTreeNode(TreeNodeEvent e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }
}
