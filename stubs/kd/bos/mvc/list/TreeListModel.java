// Stand-in of the host platform, written from the plug-ins' calls: the tree of a tree list.
// A list whose entity has a "group" reference (or the one its schema form names under "group") shows
// the group records as nodes (children by "parent" when the group entity has one); an entity with a
// "parent" reference to itself shows its own records by parent. The plug-ins' refreshNode may give
// other children.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class TreeListModel implements ITreeModel {
    /** The id of the virtual root node. */
    public static final String ROOT_ID = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
    private static final int DEPTH = 100;

    private final FormView view;
    private final DynamicComplexProperty groupProp;
    private final DynamicComplexProperty nodeProp;
    private final String nodeEntity;
    private final List<QFilter> treeFilter = new ArrayList<>();
    private TreeNode root;
    private Object currentNodeId = ROOT_ID;

    public TreeListModel(FormView view, String entityId) {
        this.view = view;
        MainEntityType type = EntityMetadataCache.exists(entityId) ? EntityMetadataCache.getDataEntityType(entityId) : null;
        DynamicProperty group = type == null ? null : type.getProperty(EntityMetadataCache.getForm(view.getFormId()).path("group").asText("group"));
        DynamicProperty parent = type == null ? null : type.getProperty("parent");
        this.groupProp = group instanceof DynamicComplexProperty ? (DynamicComplexProperty) group : null;
        boolean selfParent = parent instanceof DynamicComplexProperty && ((DynamicComplexProperty) parent).getBaseEntityId().equals(type.getName());
        this.nodeProp = groupProp != null ? groupProp : selfParent ? (DynamicComplexProperty) parent : null;
        this.nodeEntity = groupProp != null ? groupProp.getBaseEntityId() : entityId;
        this.root = createRootNode();
    }

    @Override
    public TreeNode createRootNode() {
        return new TreeNode("", ROOT_ID, "全部", true, null);
    }

    @Override
    public TreeNode getRoot() {
        return root;
    }

    @Override
    public void setRoot(TreeNode root) {
        this.root = root;
    }

    @Override
    public Object getCurrentNodeId() {
        return currentNodeId;
    }

    @Override
    public void setCurrentNodeId(Object nodeId) {
        this.currentNodeId = nodeId;
    }

    @Override
    public Object getGroupProp() {
        return groupProp;
    }

    @Override
    public List<QFilter> getTreeFilter() {
        return treeFilter;
    }

    /** The node text format: "{name}" and "{code}" are replaced. */
    public String getTextFormat() {
        return "{name}";
    }

    @Override
    public TreeNode refreshNode(String nodeId) {
        TreeNode node = root == null ? null : root.getTreeNode(nodeId, DEPTH);
        if (node != null) {
            node.setChildren(loadChildren(nodeId));
        }
        return node;
    }

    /** The children of the node: the default ones, then the plug-ins' refreshNode. */
    public List<TreeNode> loadChildren(String nodeId) {
        RefreshNodeEvent e = new RefreshNodeEvent(view.getTreeListView().getTreeView(), nodeId, nodeChildren(nodeId));
        view.each(AbstractTreeListPlugin.class, p -> p.refreshNode(e));
        return e.getChildNodes() == null ? new ArrayList<>() : e.getChildNodes();
    }

    /** The list filter of a chosen node: rows of that group or parent; null for the root or a tree without nodes. */
    public QFilter nodeFilter(String nodeId) {
        return nodeProp == null || nodeId == null || ROOT_ID.equals(nodeId) ? null : new QFilter(nodeProp.getName(), "=", nodeId);
    }

    private List<TreeNode> nodeChildren(String nodeId) {
        List<TreeNode> children = new ArrayList<>();
        if (nodeProp == null) {
            return children;
        }
        boolean nested = EntityMetadataCache.getDataEntityType(nodeEntity).getProperty("parent") instanceof DynamicComplexProperty;
        boolean atRoot = ROOT_ID.equals(nodeId);
        if (!nested && !atRoot) {
            return children;
        }
        List<QFilter> filters = new ArrayList<>(treeFilter);
        if (view.getFormShowParameter() instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) view.getFormShowParameter()).getTreeFilterParameter().getQFilters());
        }
        for (DynamicObject record : DataStore.load(EntityMetadataCache.getDataEntityType(nodeEntity).getName(), null)) {
            if (nested && !QFilter.same(record.getLong("parent"), atRoot ? 0L : nodeId) || !passes(record, filters)) {
                continue;
            }
            children.add(new TreeNode(nodeId, String.valueOf(record.getPkValue()), record.containsProperty("name") ? record.getString("name") : null, nested, record));
        }
        return children;
    }

    /** Tree filters name paths of the list entity ("group.number"): they are read on the node record. */
    private boolean passes(DynamicObject record, List<QFilter> filters) {
        String prefix = groupProp == null ? null : groupProp.getName() + ".";
        for (QFilter filter : filters) {
            if (filter != null && !filter.test(path -> {
                try {
                    boolean grouped = prefix != null && path.startsWith(prefix);
                    return QFilter.values(record, grouped ? path.substring(prefix.length()) : path);
                } catch (IllegalArgumentException e) {
                    return new ArrayList<>();
                }
            })) {
                return false;
            }
        }
        return true;
    }
}
