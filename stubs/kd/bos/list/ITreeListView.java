// Stand-in of the host platform, written from the plug-ins' calls: the tree part of a tree list.
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.TreeView;

public interface ITreeListView {
    ITreeModel getTreeModel();

    TreeView getTreeView();

    /** Shows the model's root again with freshly loaded children. */
    void refreshTreeView();
}
