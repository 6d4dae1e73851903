/*
 * Lists customer users whose usertype contains 4 or 2, newest first, and guards deletion. Before
 * "delete", if any selected user's system user has a channel user with owner above 0, it asks for
 * confirmation and cancels the operation. On Yes, confirmCallBack runs the "dodel" operation with
 * the confirmation flag set. A success notice follows a successful "delete" or "dodel".
 */
package kd.bd.pbd.plugin.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;

public class CustomerUserList extends AbstractTreeListPlugin {

    private Log log = LogFactory.getLog(CustomerUserList.class);
    private static final String USER_TYPE = "usertype";

    private static final String BTN_DELETE = "tbldel";
    private static final String BTN_DODEL = "dodel";
    /**
     * Callback id that routes the confirm dialog's result back to doDeleteDrpCustomerUser.
     */
    private static final String DELETEDRPUSER_CALLBACK_MARK = "deleteDrpUserCallBack";
    /**
     * Option variable; once it is present on an operation's option, the confirmation prompt is
     * skipped.
     */
    private static final String OPPARAM_AFTERCONFIRM = "afterconfirm_delete_drp_user";

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        // A usertype value passes when it contains "4" or "2" anywhere, for example "4" or "2,4".
        qFilters.add(new QFilter(USER_TYPE, "like", "%4%").or(new QFilter(USER_TYPE, "like", "%2%")));
        e.setOrderBy("createtime desc");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        // Only the "delete" operation is intercepted.
        String key = ((AbstractOperate) e.getSource()).getOperateKey();
        switch (key) {
            case "delete":
                this.drpCustomerUserDeleteHandler(e);
                break;
            default:
                break;
        }
    }

    /**
     * 判断客户用户是否可以删除
     */
    private void drpCustomerUserDeleteHandler(BeforeDoOperationEventArgs e) {
        FormOperate operate = (FormOperate) e.getSource();
        ListSelectedRowCollection selectedData = e.getListSelectedData();
        int size = selectedData.size();
        List<Object> primaryKeys = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            primaryKeys.add(selectedData.get(i).getPrimaryKeyValue());
        }
        // Loads the system user linked to each selected row.
        DynamicObjectCollection drpUsers = QueryServiceHelper.query("drp_customer_user", "customerinfo,user,enable",
                new QFilter[]{new QFilter("id", "in", primaryKeys)});
        List<Long> sysUserIds = new ArrayList<>(drpUsers.size());
        for (DynamicObject drpUser : drpUsers) {
            sysUserIds.add(drpUser.getLong("user"));
        }
        // Only existence matters, so the query returns at most one row.
        DynamicObjectCollection channelUsers = QueryServiceHelper.query("dbd_drp_user", "id",
                new QFilter[]{new QFilter("sysuser", "in", sysUserIds), new QFilter("owner", ">", 0)},
                "id", 1);
        if (!CollectionUtils.isEmpty(channelUsers)) {
            RefObject<String> afterConfirm = new RefObject();
            // The prompt is shown, and the operation cancelled, only when the flag is absent from
            // the option.
            if (!operate.getOption().tryGetVariableValue(OPPARAM_AFTERCONFIRM, afterConfirm)) {
                ConfirmCallBackListener callBackListener = new ConfirmCallBackListener(DELETEDRPUSER_CALLBACK_MARK, this);
                this.getView().showConfirm(ResManager.loadKDString("已经存在渠道用户，是否删除？", "CustomerUserList_0", "bd-pbd-formplugin", new Object[0]),
                        MessageBoxOptions.YesNo, ConfirmTypes.Default, callBackListener);
                e.setCancel(true);
            }
        }
        // The flag is written to the current operation's option after the check in every case.
        operate.getOption().setVariableValue(OPPARAM_AFTERCONFIRM, "true");
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();
        MessageBoxResult result = e.getResult();
        switch (callBackId) {
            case DELETEDRPUSER_CALLBACK_MARK:
                this.doDeleteDrpCustomerUser(e, result);
                break;
            default:
                break;
        }
    }

    /**
     * 处理删除客户用户
     */
    private void doDeleteDrpCustomerUser(MessageBoxClosedEvent e, MessageBoxResult result) {
        // Any answer other than Yes leaves the users in place.
        if (MessageBoxResult.Yes.equals(result)) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue(OPPARAM_AFTERCONFIRM, "true");
            // Runs "dodel" with a new option that carries the flag; beforeDoOperation does not
            // intercept "dodel".
            getView().invokeOperation(BTN_DODEL, operateOption);
            this.getView().updateView();// 刷新页面
        }
    }

    /**
     * Both delete paths share the same success notice, shown only when the operation succeeded.
     */
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        String key = e.getOperateKey();
        switch (key) {
            case BTN_DODEL:
            case "delete":
                if (e.getOperationResult().isSuccess()) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("删除成功", "CustomerUserList_1", "bd-pbd-formplugin", new Object[0]));
                }
                break;
            default:
                break;
        }
    }
}
