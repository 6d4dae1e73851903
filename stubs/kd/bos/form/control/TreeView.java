// Stand-in of the host platform, written from the plug-ins' calls: the tree of a tree list.
// Clicks and child queries go to the list's view, which fires the plug-ins' tree events.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.mvc.FormView;

public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final TreeState treeState = new TreeState();

    public TreeView(String key) {
        super(key);
    }

    public TreeState getTreeState() {
        return treeState;
    }

    /** The top nodes the tree shows. */
    public List<TreeNode> getNodes() {
        return nodes;
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public void deleteAllNodes() {
        nodes.clear();
    }

    /** Loads the node's children again, through the plug-ins' refreshNode. */
    public void queryTreeNodeChildren(String parentId, String nodeId) {
        ((FormView) view).queryTreeNodeChildren(nodeId);
    }

    /** Clicks the node, as the user does. */
    public void treeNodeClick(String parentId, String nodeId) {
        ((FormView) view).treeNodeClick(parentId, nodeId);
    }

    /** The shown node of the id, null when none. */
    public TreeNode findNode(String nodeId) {
        for (TreeNode node : nodes) {
            TreeNode found = node.getTreeNode(nodeId, Integer.MAX_VALUE);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
