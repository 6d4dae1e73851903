/*
 * Tree-list plugin for supplier evaluation grades that limits the left tree to the evatype group
 * and blocks adding a record unless a real tree node is selected. The tree filter is added after
 * the base plugin builds or refreshes the tree, and the tree's own new, edit and delete buttons
 * are hidden.
 */
package kd.bd.pbd.plugin.list;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;

/***
 * @desc 采购供应商评估配置相关-等级
 */
public class PbdEvaGradeList extends AbstractTreeListPlugin {

    /**
     * Only the tblnew item is checked: it is cancelled when verifycurrentNode returns false.
     */
    public void beforeItemClick(final BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        switch (key) {
            case "tblnew":
                evt.setCancel(!verifycurrentNode((IListView)getView()));
                break;

            default:
                break;
        }
    }

    @Override
    public void initializeTree(EventObject e) {
        super.initializeTree(e);
        this.setTreeFilter();
    }

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        super.refreshNode(e);
        this.setTreeFilter();
    }

    /**
     * The group filter is added only when the tree model has a group property; with none, the tree
     * stays unfiltered.
     */
    private void setTreeFilter() {
        if (getTreeModel().getGroupProp() != null) {
            getTreeModel().getTreeFilter().add(new QFilter("group.number", "=", "evatype"));
        }
    }

    /**
     * Returns false and shows a tip when no node is selected or the root is selected, otherwise
     * true.
     */
    public boolean verifycurrentNode(final IListView currView) {
        ITreeListView treeListView = currView.getTreeListView();
        Object rootId = treeListView.getTreeModel().getRoot().getId();
        Object currentId = treeListView.getTreeModel().getCurrentNodeId();
        if (currentId == null || currentId.equals(rootId)) {
            currView
                .showTipNotification(ResManager.loadKDString("请在左树选择合适的节点，再 新增 或 修改资料。", "PbdEvaGradeList_0", "bd-pbd-formplugin", new Object[] {}));
            return false;
        }
        return true;
    }

    @Override
    public void initTreeToolbar(EventObject e) {
        super.initTreeToolbar(e);
        // Hides these buttons on the tree toolbar after the base toolbar setup.
        getView().setVisible(Boolean.FALSE, "btnnew", "btnedit", "btndel");
    }

}
