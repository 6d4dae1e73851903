// Stand-in of the host platform, written from the plug-ins' calls: the tree part of an open tree list.
package kd.bos.mvc.list;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.list.ITreeListView;
import kd.bos.mvc.FormView;

public class TreeListView implements ITreeListView {
    private final TreeListModel treeModel;
    private final TreeView treeView;

    public TreeListView(FormView view, String entityId) {
        this.treeModel = new TreeListModel(view, entityId);
        this.treeView = new TreeView("treeview");
        this.treeView.setView(view);
        this.treeView.getTreeState().setFocusNodeId(TreeListModel.ROOT_ID);
    }

    @Override
    public TreeListModel getTreeModel() {
        return treeModel;
    }

    @Override
    public TreeView getTreeView() {
        return treeView;
    }

    @Override
    public void refreshTreeView() {
        TreeNode root = treeModel.getRoot();
        treeView.deleteAllNodes();
        if (root != null) {
            treeModel.refreshNode(root.getId());
            treeView.addNode(root);
        }
    }
}
