/*
 * Tree-list plugin for supplier qualification configs that guards adding records and checks
 * required rows when data is returned. Before adding, it checks the current user's new permission
 * on bd_qualification_config in the app below, then requires a non-root tree node. The batch-add
 * item opens a modal form with the selected node id; when that form closes with the batchAdd
 * action, the list is refreshed. When returndata is clicked with rows selected, it cancels the
 * click unless every required config shown by the list's current filters is among the selected
 * rows.
 */
package kd.bd.pbd.plugin.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * Desc 供应商资质列表，校验新增按钮的权限
 */
public final class PbdQualificationList extends AbstractTreeListPlugin implements ClickListener {

    /**
     * App id passed to the permission check; public so other code can use the same value.
     */
    public static final String SRM_APP_ID = "XV1IC150UR4";

    /**
     * Tip shown when adding is tried without a usable tree node.
     */
    private String getInfo() {
        return ResManager.loadKDString("请选择一个供货类型再新增。", "PbdQualificationList_0", "bd-pbd-formplugin", new Object[0]);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Matches the action id given to the batch-add close callback, so only that form's closing
        // triggers a refresh.
        if (closedCallBackEvent.getActionId().equals("batchAdd")) {
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers btnok so its clicks reach beforeClick.
        this.addClickListeners("btnok");

    }

    /**
     * Both adddata and tblnew go through the same checks: the permission check comes first and
     * returns early, so the node check runs only for a user who holds the new permission.
     */
    public void beforeItemClick(final BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        switch (key) {
            case "adddata":
            case "tblnew":
                // 权限标识 id
                // 权限对象 对象编码，一般使用 表单ID
                // 权限项 新增 ( new )
                boolean hasPermission =
                    PermissionServiceHelper.hasNewPermission(RequestContext.get().getCurrUserId(), SRM_APP_ID, "bd_qualification_config");
                if (!hasPermission) {
                    getView().showTipNotification(
                        ResManager.loadKDString("无\"资质类型配置\"的\"新增\"权限，请联系管理员。", "PbdQualificationList_1", "bd-pbd-formplugin",
                            new Object[0]));
                    evt.setCancel(true);
                    return;

                }
                // verifycurrentNode returns true when the node is unusable, so its result is
                // passed straight to setCancel.
                evt.setCancel(this.verifycurrentNode());
                break;

            default:
                break;
        }
    }

    @Override
    public void addClickListeners(final String... keys) {
        super.addClickListeners(keys);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case "adddata":
                HashMap<String, Object> paramMap = new HashMap<>();
                // The selected node id is cast to String and passed to the batch-add form as
                // companyId; no node check runs on this path beyond beforeItemClick.
                String currentId = (String)treeListView.getTreeModel().getCurrentNodeId();
                paramMap.put("companyId", currentId);
                this.openDynamicPage(getView(), "bd_batch_add_quaconfig", ShowType.Modal, paramMap, new CloseCallBack(this, "batchAdd"));
                break;
            default:
                break;
        }
    }

    /**
     * Opens the form as a plain form; null params or a null callback are simply not set.
     */
    private void openDynamicPage(IFormView currView, String pageKey, ShowType showType, Map<String, Object> paramMap, CloseCallBack closeCallBack) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(pageKey);
        if (paramMap != null) {
            fsp.setCustomParams(paramMap);
        }
        if (closeCallBack != null) {
            fsp.setCloseCallBack(closeCallBack);
        }
        fsp.getOpenStyle().setShowType(showType);
        currView.showForm(fsp);
    }

    /**
     * Returns true, and shows the tip, when no node or the root node is selected, so callers use
     * it as the cancel flag.
     */
    private boolean verifycurrentNode() {
        IListView listView = (IListView)this.getView();
        ITreeListView treeListView = listView.getTreeListView();
        Object rootId = treeListView.getTreeModel().getRoot().getId();
        String currentId = (String)treeListView.getTreeModel().getCurrentNodeId();
        if (currentId == null || currentId.equals(rootId)) {
            this.getView().showTipNotification(this.getInfo());
            return true;
        }
        return false;
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        // 获取点击事件的操作标识。
        Button source = (Button)evt.getSource();
        String operationKey = source.getOperationKey();
        // 返回数据 必录校验
        ListSelectedRowCollection selectedRows = getSelectedRows();
        // With no rows selected it returns without checking, so the click goes ahead.
        if (selectedRows.isEmpty()) {
            return;
        }
        if (operationKey.equals("returndata")) {

            BillList list = getView().getControl("billlistap");
            List<QFilter> qFilters = list.getFilterParameter().getQFilters();
            // Re-queries the configs with the list's current filters, so the required check covers
            // the rows the list shows, not only those on screen.
            DynamicObjectCollection showDyn = QueryServiceHelper.query("bd_qualification_config",
                "id,group,required,qfttype.name name", qFilters.toArray(new QFilter[qFilters.size()]));

            ArrayList<Object> requiredlist = new ArrayList<>();
            for (DynamicObject dyn : showDyn) {
                if (dyn.getBoolean("required")) {
                    requiredlist.add(dyn.getLong("id"));
                }
            }
            // 获取选择记录
            ArrayList<Object> seletctedList = new ArrayList<>();
            for (ListSelectedRow selectedRow : selectedRows) {
                Object primaryKeyValue = selectedRow.getPrimaryKeyValue();

                seletctedList.add(primaryKeyValue);
            }
            // 校验 必录的 所有数据都被选择
            Collection subtractList = CollectionUtils.subtract(requiredlist, seletctedList);
            if (!subtractList.isEmpty()) {
                getView().showTipNotification(ResManager.loadKDString("存在必录资质未选择，请先选择所有必录资质。", "PbdSupplierTplQualificationEdit_2","scm-pbd-formplugin", new Object[0]));
                evt.setCancel(true);
            }
        }
    }
}
