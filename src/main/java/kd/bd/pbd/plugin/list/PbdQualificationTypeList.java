/*
 * Blocks the new-record toolbar item of this tree list until a usable node is selected in the left
 * tree. beforeItemClick hands the "tblnew" key to verifycurrentNode and uses its boolean directly
 * as the cancel flag. The node check shows the resource-bundle tip itself whenever it refuses, so
 * the caller only cancels. Every other item key passes through untouched.
 */
package kd.bd.pbd.plugin.list;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.plugin.AbstractTreeListPlugin;

/**
 * @ClassName PbdQualificationTypeList( 资料分类列表插件)
 */

public final class PbdQualificationTypeList extends AbstractTreeListPlugin {
    /**
     * @return java.lang.String
     * @Description 资料分类提示
     */
    private String getInfo() {

        return ResManager.loadKDString("请在左树选择合适的资料分类（叶节点），再新增或修改资料。", "PbdQualificationTypeList_0", "bd-pbd-formplugin", new Object[0]);
    }

    /**
     * @param evt
     * @return void
     * @description 点击事件
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        switch (key) {
            case "tblnew"://新增
                //设置是否取消
                evt.setCancel(verifycurrentNode());
                break;
            default:
                break;
        }
    }

    /**
     * @return boolean
     * @description 验证当前节点
     */
    private boolean verifycurrentNode() {
        IListView listView = (IListView) this.getView();
        //拿到当前的树
        ITreeListView treeListView = listView.getTreeListView();
        Object rootId = treeListView.getTreeModel().getRoot().getId();
        //获取当前节点
        String currentId = (String) treeListView.getTreeModel().getCurrentNodeId();
        //如果未选节点或当前节点为根节点，给出提示
        if (currentId != null && !currentId.equals(rootId)) {
            // A selected node other than the root returns false, so the click is not cancelled.
            return false;
        } else {
            // No node selected, or the root selected: the tip is shown first, then true is
            // returned so the caller cancels the click.
            this.getView().showTipNotification(this.getInfo());
            return true;
        }
    }
}
