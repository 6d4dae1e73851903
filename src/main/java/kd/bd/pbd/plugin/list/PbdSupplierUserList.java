/*
 * Drives a tree list of supplier users. Toolbar clicks for permission work first pass the
 * selection through BillFormUtil.verifyUniqueColl, then open a form for the first selected user.
 * Deleting is split over two events: beforeItemClick asks for a Yes/No confirmation, and
 * confirmCallBack runs a chain of SupplierUserUtil steps. Each step in that chain runs only if
 * handleResult reports the previous one succeeded. setFilter limits the list rows and
 * setCustomerParam limits the tree nodes.
 */
package kd.bd.pbd.plugin.list;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.pbd.BillAssistUtil;
import kd.bd.pbd.BillFormUtil;
import kd.bd.pbd.SupplierUserUtil;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class PbdSupplierUserList extends AbstractTreeListPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        Map<String, Object> objectMap = new HashMap<>();
        // The grid control "billlistap" supplies the selected primary keys, which are read on
        // every click, whatever the key.
        BillList list = this.getView().getControl("billlistap");
        Object[] objects = list.getSelectedRows().getPrimaryKeyValues();
        FormShowParameter param = null;
        // The check runs before the switch for every item key. Its outcome is the string "true"
        // under "succed", and its text is under "message". These keys differ from the
        // "success"/"msg" keys that handleResult reads.
        Map<String, Object> resultMap = BillFormUtil.verifyUniqueColl(objects);
        switch (key) {
            case "tblimpowerdirect":
                if ("true".equals(resultMap.get("succed"))) {
                    objectMap.put("FormShowParam_appNum", "SCP");
                    objectMap.put("openFrom", "PUR");
                    // Only objects[0] is used. Its key is converted to a user id and passed to the
                    // form as paramUserId.
                    objectMap.put("paramUserId", BillAssistUtil.convertUserId(objects[0]));
                    param = BillFormUtil.assembleShowDynamicFormParam("scp_supuserperm", objectMap, null, ShowType.MainNewTabPage);
                } else {
                    this.getView().showMessage(resultMap.get("message").toString());
                }
                break;
            case "tblimpowerrole":
                if ("true".equals(resultMap.get("succed"))) {
                    objectMap.put("openFrom", "PUR");
                    objectMap.put("FormShowParam_appNum", "SCP");
                    objectMap.put("paramUserId", BillAssistUtil.convertUserId(objects[0]));
                    param = BillFormUtil.assembleShowDynamicFormParam("scp_perm_user_assignrole", objectMap, null, ShowType.MainNewTabPage);
                } else {
                    this.getView().showMessage(resultMap.get("message").toString());
                }
                break;
            case "tblcopyperm":
                if ("true".equals(resultMap.get("succed"))) {
                    // Unlike the two SCP branches, this form gets app number "pbd", no openFrom,
                    // and opens as a modal dialog instead of a new main tab.
                    objectMap.put("FormShowParam_appNum", "pbd");
                    objectMap.put("paramUserId", BillAssistUtil.convertUserId(objects[0]));
                    param = BillFormUtil.assembleShowDynamicFormParam("supplieruser_copyperm", objectMap, null, ShowType.Modal);
                } else {
                    this.getView().showMessage(resultMap.get("message").toString());
                }
                break;
            case "tbldisable":
                // Disable reads the selection through the plugin's getSelectedRows and skips the
                // uniqueness check, so several rows can be processed at once.
                ListSelectedRowCollection selectedRows = getSelectedRows();
                Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                // The business partners of the selected users are fetched before anything changes,
                // because the contact update needs them as its second argument.
                DynamicObjectCollection bizpartners = QueryServiceHelper.query("pur_supuser", "bizpartner",
                        new QFilter[]{new QFilter("id", "in", primaryKeyValues)});
                // As in the delete chain, a failed disable shows its message and skips the
                // contact update.
                if (handleResult(SupplierUserUtil.disableSrmUser(primaryKeyValues))) {
                    handleResult(SupplierUserUtil.updateSrmSupplierRegLinkmanAndPhone(primaryKeyValues, bizpartners));
                }
                break;
            default:
                break;
        }
        // param is set only by the three permission branches when the check succeeds. Disable, a
        // failed check and any other key all reach this call with param still null.
        this.getView().showForm(param);

    }

    /**
     * Handles only "deleteuser". The confirmation uses callback id "deleteuser" with this plugin
     * as listener, so the answer comes back through confirmCallBack.
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        this.getSelectedRows().size();
        if (itemKey.equals("deleteuser")) {
            Object[] objects = this.getSelectedRows().getPrimaryKeyValues();
            Map<String, Object> resultMap = BillFormUtil.verifyUniqueColl(objects);
            if ("true".equals(resultMap.get("succed"))) {
                this.getView().showConfirm(ResManager.loadKDString("删除当前记录后，将无法恢复，确认要删除当前记录吗？", "PbdSupplierUserList_1", "bd-pbd-formplugin", new Object[0]),
                        MessageBoxOptions.YesNo, new ConfirmCallBackListener("deleteuser", this));
            } else {
                this.getView().showMessage(resultMap.get("message").toString());
            }
        }
    }

    /**
     * <p>
     * 展现服务端回调客户端信息,通过confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent)执行服务端的回调方法
     * </p>
     *
     * @param messageBoxClosedEvent <i>messageBoxClosedEvent</i> 消息确认框事件
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // 校验是否是删除供应商人员，对删除供应商人员进行回调
        if (callBackId.equals("deleteuser") && messageBoxClosedEvent.getResult().compareTo(MessageBoxResult.Yes) == 0) {
            // The selection is read again here, when the user answers, not when the button was
            // clicked.
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
            // 删除前先查出人员关联的商务伙伴
            DynamicObjectCollection bizpartners = QueryServiceHelper.query("pur_supuser", "bizpartner",
                    new QFilter[]{new QFilter("id", "in", primaryKeyValues)});

            // 删除人员
            Map<String, Object> deleteSupPersonMap = SupplierUserUtil.deleteSupPerson(primaryKeyValues);
            // 清理人员权限
            if (handleResult(deleteSupPersonMap)) {
                Map<String, Object> clearUserPermissionMap = SupplierUserUtil.clearUserPermission(primaryKeyValues);

                // 删除或启用人员
                if (handleResult(clearUserPermissionMap)) {
                    Map<String, Object> deleteUserOrEnableUserMap = SupplierUserUtil.deleteUserOrEnableUser(primaryKeyValues);

                    // 禁用SRM用户
                    if (handleResult(deleteUserOrEnableUserMap)) {
                        Map<String, Object> disableSrmUserMap = SupplierUserUtil.disableSrmUser(primaryKeyValues);

                        // 更新供应商注册联系人及电话
                        if (handleResult(disableSrmUserMap)) {
                            Map<String, Object> updateSrmSupplierRegLinkmanAndPhoneMap = SupplierUserUtil.updateSrmSupplierRegLinkmanAndPhone(primaryKeyValues, bizpartners);
                            // This is the last step, so its result is only displayed.
                            handleResult(updateSrmSupplierRegLinkmanAndPhoneMap);
                        }
                    }
                }
            }
        }
    }

    /**
     * The map must carry a Boolean under "success", because unboxing a missing value throws. The
     * return value is what the calling chains branch on.
     */
    private boolean handleResult(Map<String, Object> resMap) {
        boolean result = (Boolean) resMap.get("success");
        Object msg = resMap.get("msg");
        // With no "msg" there is no notification and no refresh; the flag is still returned. For
        // example, {success=true, msg="ok"} shows a 5-second success note, refreshes the list and
        // returns true.
        if (msg != null) {
            // 提示成功后刷新当前页面
            if (result) {
                this.getView().showSuccessNotification(msg.toString(), 5000);
                // Every successful step that carries a message refreshes the list, so one delete
                // chain can refresh up to five times.
                this.getView().invokeOperation("refresh");
            } else {
                this.getView().showTipNotification(msg.toString(), 10000);
            }
        }
        return result;
    }


    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // 仅查询用户类型为3的人员
        List<QFilter> qFilters = e.getQFilters();
        // The condition is appended to the list's own filters, so it narrows whatever the
        // framework already built.
        qFilters.add(new QFilter("usertype", "match", "3"));
    }

    @Override
    public void initializeTree(EventObject e) {
        super.initializeTree(e);
    }

    @Override
    public void setCustomerParam() {
        super.setCustomerParam();
        List<QFilter> treeFilters = this.getTreeModel().getTreeFilter();
        // Tree nodes are limited to rows whose bizpartner.partnerrole matches "1", with enable "1"
        // and status "C". All three conditions are ANDed onto the tree's existing filters.
        treeFilters.add(new QFilter("bizpartner.partnerrole", "match", "1"));
        treeFilters.add(new QFilter("enable", "=", "1"));
        treeFilters.add(new QFilter("status", "=", "C"));
    }
}
