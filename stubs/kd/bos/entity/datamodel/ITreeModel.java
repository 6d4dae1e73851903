// Stand-in of the host platform, written from the plug-ins' calls: the data of a tree list's tree.
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

public interface ITreeModel {
    /** A fresh root node (the virtual root). */
    TreeNode createRootNode();

    TreeNode getRoot();

    void setRoot(TreeNode root);

    Object getCurrentNodeId();

    void setCurrentNodeId(Object nodeId);

    /** The property the tree groups the list by, null when not grouped. */
    Object getGroupProp();

    /** The live list of filters on the tree's node records. */
    List<QFilter> getTreeFilter();

    /** Loads the node's children again; null when the tree has no such node. */
    TreeNode refreshNode(String nodeId);
}
