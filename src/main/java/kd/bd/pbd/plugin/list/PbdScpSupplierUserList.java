/*
 * Guards and drives the supplier-user list's forms and toolbar. beforeShowBill checks admin rights
 * before a record form opens. beforeItemClick vets toolbar clicks (single selection, admin rights,
 * business-partner binding, admin rows in the selection) and cancels with a message. itemClick
 * then opens the permission, role or copy pages, or asks to confirm a delete. confirmCallBack runs
 * the delete steps in a fixed order, and handleResult stops the chain at the first failure.
 * setFilter limits the rows to the current user's business partners.
 */
package kd.bd.pbd.plugin.list;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bd.pbd.BillAssistUtil;
import kd.bd.pbd.BillFormUtil;
import kd.bd.pbd.BizPartnerUtil;
import kd.bd.pbd.SupplierUserUtil;
import kd.bos.bill.BillOperationStatus;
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
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @ClassName: PbdScpSupplierUserList (供应商用户列表)
 */
public final class PbdScpSupplierUserList extends AbstractListPlugin {
    /**
     * @return void
     * @description 初始化事件
     */
    public void initialize() {
    }

    /**
     * @param e
     * @return void
     * @description 注册事件监听
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("toolbarap");
    }

    /**
     * @param e
     * @return void
     * @description 新建数据后事件
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    /**
     * @param e
     * @return void
     * @description 显示表单前事件
     */
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        // isAdmin starts false and message starts empty. Only the edit, audit and add-new branches
        // fill the message, so the length check below is what separates those statuses from the
        // rest.
        boolean isAdmin = false;
        StringBuilder message = new StringBuilder();
        // Edit and audit check admin rights over the specific record being opened; add checks
        // whether the current user is an admin at all. Any other status, such as view, opens
        // without a check.
        if (BillOperationStatus.EDIT.equals(e.getParameter().getBillStatus())
                || BillOperationStatus.AUDIT.equals(e.getParameter().getBillStatus())) {
            // 编辑
            message.append(
                    ResManager.loadKDString("您不是被编辑用户的供应商管理员，不允许编辑",
                            "PbdScpSupplierUserList_2",
                            "bd-pbd-formplugin", new Object[0]));
            isAdmin = BizPartnerUtil.bizPartnerIsAdmin(e.getParameter().getPkId());
        } else if (BillOperationStatus.ADDNEW.equals(e.getParameter().getBillStatus())) {
            // 新增
            isAdmin = BizPartnerUtil.bizPartnerIsAdmin();
            message.append(
                    ResManager.loadKDString("您不是供应商管理员，不允许新增供应商用户",
                            "PbdScpSupplierUserList_3",
                            "bd-pbd-formplugin", new Object[0]));
        }
        // Both conditions are needed. For unhandled statuses isAdmin stays false, and only the
        // empty message keeps the form from being cancelled.
        if (!isAdmin && message.length() > 0) {
            e.setCancel(true);
            this.getView().showMessage(message.toString());
        }
    }

    /**
     * @param evt
     * @return void
     * @description 点击事件前
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        // 获取选中数据的主键 ID
        BillList list = this.getView().getControl("billlistap");
        // Keys come from the billlistap control. verifyUniqueColl reports through the "succed"
        // entry as the string "true" or "false", plus a "message" entry read when it fails.
        Object[] objects = list.getSelectedRows().getPrimaryKeyValues();
        Map<String, Object> resultMap = BillFormUtil.verifyUniqueColl(objects);
        // The admin check runs once, up front, for every item key, including keys that never read
        // it.
        boolean isAdmin = BizPartnerUtil.bizPartnerIsAdmin();
        switch (key) {
            case "tblimpowerdirect": // 管理角色权限
            case "tblimpowerrole": // 分配角色
            case "tblcopyperm": // 采购复制权限
                // 判断是否单选
                if ("false".equals(resultMap.get("succed"))) {
                    // 若不满足提示 message 信息
                    this.getView().showMessage(resultMap.get("message").toString());
                    evt.setCancel(true);
                    // Breaking here leaves the switch, so at most one message is shown per click.
                    break;
                }
                // There is no break after this check. An admin with a single selection falls
                // through into the tblnew case, so all three permission items also require a bound
                // business partner.
                if (!isAdmin) {
                    // 判断当前用户是否为供应商管理员
                    this.getView().showMessage(ResManager.loadKDString("您不是被授权用户的管理员，不允许授权",
                            "PbdScpSupplierUserList_0",
                            "bd-pbd-formplugin", new Object[0]));
                    evt.setCancel(true);
                    break;
                }
                // 校验通过后继续校验商务伙伴绑定
            case "tblnew":
                // 判断当前用户是否绑定商务伙伴，若未绑定给出提示
                HashSet<Long> ids = BizPartnerUtil.getBizPartnerId();
                // A null set and an empty set are both treated as "not bound".
                if (null == ids || ids.size() == 0) {
                    this.getView().showMessage(ResManager.loadKDString(
                            "当前登录用户未绑定商务伙伴，请联系管理员添加",
                            "PbdScpSupplierUserList_1", "bd-pbd-formplugin",
                            new Object[0]));
                    evt.setCancel(true);
                }
                break;
            case "deleteuser": // 删除记录
            case "setstaff": // 设置客服
            case "cancelstaff": // 取消客服
                // The branches are tested in order, so the rights checks for all three keys come
                // first. A non-admin sees only the rights message. selectedContainsAdmin, which
                // runs a query, is reached only for deleteuser by an admin.
                if ("deleteuser".equals(key) && !isAdmin) {
                    this.getView().showMessage(
                            ResManager.loadKDString("您不是供应商管理员，不允许删除供应商用户",
                                    "PbdScpSupplierUserList_4",
                                    "bd-pbd-formplugin", new Object[0]));
                    evt.setCancel(true);
                } else if ("setstaff".equals(key) && !isAdmin) {
                    this.getView().showMessage(
                            ResManager.loadKDString("您不是供应商管理员，不允许设置客服",
                                    "PbdScpSupplierUserList_5",
                                    "bd-pbd-formplugin", new Object[0]));
                    evt.setCancel(true);
                } else if ("cancelstaff".equals(key) && !isAdmin) {
                    this.getView().showMessage(
                            ResManager.loadKDString("您不是供应商管理员，不允许取消客服",
                                    "PbdScpSupplierUserList_6",
                                    "bd-pbd-formplugin", new Object[0]));
                    evt.setCancel(true);
                } else if ("deleteuser".equals(key) && selectedContainsAdmin()) {
                    this.getView().showMessage(
                            ResManager.loadKDString("不能删除自己", "PbdScpSupplierUserList_8",
                                    "bd-pbd-formplugin", new Object[0]));
                    // Deletion is refused when any selected row is a supplier admin.
                    evt.setCancel(true);
                }
                break;
            // 启用、禁用按钮 权限校验
            case "barenable": // 启用
            // As above, the rights check wins first. barenable has only that check. bardisable is
            // also refused when the selection holds an admin row.
            case "bardisable": // 禁用
                // 判断当前用户是否为供应商管理员
                if ("barenable".equals(key) && !isAdmin) {
                    this.getView().showMessage(
                            ResManager.loadKDString("您不是供应商管理员，不允许启用供应商用户",
                                    "PbdScpSupplierUserList_9",
                                    "bd-pbd-formplugin", new Object[0]));
                    evt.setCancel(true);
                } else if ("bardisable".equals(key) && !isAdmin) {
                    this.getView().showMessage(
                            ResManager.loadKDString("您不是供应商管理员，不允许禁用供应商用户",
                                    "PbdScpSupplierUserList_10",
                                    "bd-pbd-formplugin", new Object[0]));
                    evt.setCancel(true);
                } else if ("bardisable".equals(key) && selectedContainsAdmin()) {
                    this.getView().showMessage(
                            ResManager.loadKDString("不能禁用自己", "PbdScpSupplierUserList_11",
                                    "bd-pbd-formplugin", new Object[0]));
                    evt.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * @return boolean
     * @description 判断选中的用户中是否包含供应商管理员
     */
    private boolean selectedContainsAdmin() {
        // This reads the plugin's own selected rows, not the billlistap control used in the click
        // handlers.
        Object[] primaryKeyValues = this.getSelectedRows().getPrimaryKeyValues();
        // A single pur_supuser row among the selected ids with isadmin = "1" is enough to return
        // true.
        return QueryServiceHelper.exists("pur_supuser", new QFilter[] {new QFilter("id", "in",
                primaryKeyValues).and("isadmin", "=", "1")});
    }

    /**
     * @param evt
     * @return void
     * @description 点击事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // param stays null unless one of the three form-opening cases succeeds. It is still handed
        // to showForm at the end for every key.
        FormShowParameter param = null;
        Map<String, Object> objectMap = new HashMap<>();
        // 获取选中数据的主键 ID
        BillList list = this.getView().getControl("billlistap");
        Object[] objects = list.getSelectedRows().getPrimaryKeyValues();
        Map<String, Object> resultMap = BillFormUtil.verifyUniqueColl(objects);
        switch (key) {
            case "tblimpowerdirect": // 管理角色权限
                // The direct-permission page needs both admin rights and a single selection here,
                // on top of the checks already done in beforeItemClick.
                if (BizPartnerUtil.bizPartnerIsAdmin() && "true".equals(resultMap.get("succed"))) {
                    // 构造打开参数
                    objectMap.put("FormShowParam_appNum", "SCP");
                    objectMap.put("openFrom", "SCP");
                    // 给供应商用户权限页面供应商用户ID赋值
                    objectMap.put("paramUserId", BillAssistUtil.convertUserId(objects[0]));
                    objectMap.put("FormShowParam_ShowForSpecialUser", "true");
                    // 打开供应商用户权限管理页面
                    param = BillFormUtil.assembleShowDynamicFormParam("scp_supuserperm",
                            objectMap, null, ShowType.MainNewTabPage);
                } else {
                    this.getView().showMessage(resultMap.get("message").toString());
                }
                break;
            case "tblimpowerrole": // 分配角色权限
                // Role assignment re-checks only the single selection here. The admin and partner
                // checks happened in beforeItemClick.
                if ("true".equals(resultMap.get("succed"))) {
                    // 构造打开参数
                    objectMap.put("FormShowParam_appNum", "SCP");
                    objectMap.put("openFrom", "SCP");
                    // 给供应商用户权限页面供应商用户ID赋值
                    objectMap.put("paramUserId", BillAssistUtil.convertUserId(objects[0]));
                    objectMap.put("FormShowParam_ShowForSpecialUser", "true");
                    // 打开供应商用户分配角色页面
                    param = BillFormUtil.assembleShowDynamicFormParam("scp_perm_user_assignrole",
                            objectMap, null, ShowType.MainNewTabPage);
                } else {
                    this.getView().showMessage(resultMap.get("message").toString());
                }
                break;
            case "tblcopyperm": // 采购复制权限
                if ("true".equals(resultMap.get("succed"))) {
                    // 构造打开参数
                    objectMap.put("FormShowParam_appNum", "SCP");
                    // The copy-permission page receives only the app number and user id, with no
                    // openFrom or special-user flag. It opens as a modal, not a tab.
                    objectMap.put("paramUserId", BillAssistUtil.convertUserId(objects[0]));
                    // 打开采购复制用户权限页面
                    param = BillFormUtil.assembleShowDynamicFormParam("bos_copyperm", objectMap, null,
                            ShowType.Modal);
                } else {
                    this.getView().showMessage(resultMap.get("message").toString());
                }
                break;
            case "deleteuser": // 删除记录
                if ("true".equals(resultMap.get("succed"))) {
                    // Nothing is deleted here. The callback id "deleteuser" routes the user's
                    // answer to confirmCallBack.
                    this.getView().showConfirm(ResManager.loadKDString("删除当前记录后，将无法恢复，确认要删除当前记录吗？",
                            "PbdScpSupplierUserList_7", "bd-pbd-formplugin",
                            new Object[0]), MessageBoxOptions.YesNo,
                            new ConfirmCallBackListener("deleteuser", this));
                } else {
                    this.getView().showMessage(resultMap.get("message").toString());
                }
                break;
            default:
                break;
        }
        this.getView().showForm(param);
    }

    /**
     * @param messageBoxClosedEvent
     * @return void
     * @description 确认回调
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        final String callBackId = messageBoxClosedEvent.getCallBackId();
        // The deletion runs only for this callback id with a Yes answer. Other callbacks and a No
        // answer do nothing.
        if (callBackId.equals("deleteuser")
                && messageBoxClosedEvent.getResult().compareTo(MessageBoxResult.Yes) == 0) {
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            // The keys are read from the selection as it stands when the dialog closes.
            Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();

            // 删除前先保存选中用户的商务伙伴，供后续更新联系人及电话使用
            DynamicObjectCollection bizpartners =
                    QueryServiceHelper.query("pur_supuser", "bizpartner",
                            new QFilter[] {new QFilter("id", "in", primaryKeyValues)});
            // The && chain short-circuits. Person removal, permission clearing, user
            // delete/enable, SRM disable and the linkman update each run only if every earlier
            // step reported success. Steps that already succeeded are not reverted here when a
            // later one fails.
            if (handleResult(SupplierUserUtil.deleteSupPerson(primaryKeyValues))
                    && handleResult(SupplierUserUtil.clearUserPermission(primaryKeyValues))
                    && handleResult(SupplierUserUtil.deleteUserOrEnableUser(primaryKeyValues))
                    // 禁用 SRM 用户
                    && handleResult(SupplierUserUtil.disableSrmUser(primaryKeyValues))) {
                // 更新供应商注册联系人及电话
                handleResult(SupplierUserUtil.updateSrmSupplierRegLinkmanAndPhone(primaryKeyValues, bizpartners));
            }
        }
    }

    /**
     * @Description 如果结果返回失败，终止后续操作
     * @params [resMap]
     * @return boolean
     */
    private boolean handleResult(Map<String, Object> resMap) {
        // Unboxing the cast throws a NullPointerException if the map has no "success" entry.
        boolean result = (boolean) resMap.get("success");
        Object msg = resMap.get("msg");
        // Without a msg nothing is shown, and the list is not refreshed even on success. With a
        // msg, success shows a 5-second notice and refreshes, which can happen once per step in
        // the delete chain. Failure shows a 10-second tip.
        if (msg != null) {
            if (result) {
                this.getView().showSuccessNotification(msg.toString(), 5000);
                this.getView().invokeOperation("refresh");
            } else {
                this.getView().showTipNotification(msg.toString(), 10000);
            }
        }
        // The flag is returned whether or not a message was shown, so the caller's chain depends
        // only on "success".
        return result;
    }

    /**
     * @param e
     * @return void
     * @description 设置过滤参数事件
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        qFilters.add(new QFilter("bizpartner", "in", BizPartnerUtil.getBizPartnerId()));
        // Both filters are added to the list query, so a row must belong to one of the user's
        // business partners and have usertype matching "3".
        qFilters.add(new QFilter("usertype", "match", "3"));
    }
}
