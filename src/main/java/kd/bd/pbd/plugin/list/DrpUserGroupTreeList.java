/*
 * Tree-list plugin for channel user groups that filters the list to certain user types, opens
 * new-user forms, and runs two one-off upgrades of permission data. Toolbar operations arrive in
 * beforeDoOperation and are routed by operation key: two open an add-new bill form with a close
 * callback, two run the admin and mall-user upgrades. Each upgrade groups source rows by user into
 * lists of customer ids, removes the customers that already hold the role in perm_userrole, builds
 * a new perm_userrole row for each remaining pair, and saves them in one batch. preOpenForm passes
 * fixed parameters that point the assign-role and assign-permission pages at channel versions and
 * hide the field and data permission tabs.
 */
package kd.bd.pbd.plugin.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/***
 * @desc 渠道用户分组-树形列表插件
 */
public class DrpUserGroupTreeList extends StandardTreeListPlugin {

    /**
     * Operation keys compared in beforeDoOperation; any other key falls to the default branch and
     * does nothing extra.
     */
    private final static String OP_ADD_CUSTOMER_USER = "addcustomeruser";
    private final static String OP_ADD_MARKET_USER = "addmarketuser";
    private static final String OP_UPDATE_DRP_CUSTOMER_ADMIN = "updatedrpcustomeradmin";//升级渠道管理员历史数据
    private static final String OP_UPDATE_DRP_CUSTOMER_USER = "updatedrpcustomeruser";//升级渠道用户历史数据
    /**
     * Action id attached to the close callback of the add-new forms.
     */
    private final static String OP_REFRESH = "refresh";

    /**
     * Form ids opened by the add operations and queried by the upgrades.
     */
    private final static String FORMID_CUSTOMER_USER = "drp_customer_user";
    private final static String FORMID_MARKET_USER = "drp_market_user";
    private final static String FORMID_DRP_CUSTOMER = "mdr_customer";
    private final static String FORMID_DRP_USER = "dbd_drp_user";
    private final static String FORMID_DRP_CUSTOMER_ADMIN = "dbd_customer_admin";

    private final static String FSP_SHOWFORSPECIAL = "FormShowParam_ShowForSpecialUser";
    private final static String FSP_DIM = "FormShowParam_dimension";
    private final static String FSP_FORMNAME_ASSIGNROLE = "formShowParam_formName_assignRole";
    private final static String FSP_FORMNAME_ASSIGNPERM = "formShowParam_formName_assignPerm";
    private final static String FSP_CTRLTYPE_NAME = "FormShowParam_CtrlType_Name";
    private final static String FSP_DIMOBJIDS = "FormShowParam_dimensionObjIds";
    private final static String FSP_HIDE_FIELDPERMTAB = "FormShowParam_Hide_FieldPermTab";
    private final static String FSP_HIDE_DATAPERMTAB = "FormShowParam_Hide_DataPermTab";

    /**
     * Role id matched against perm_userrole.role and written into new rows; it must equal the
     * stored role id exactly or the already-assigned check finds nothing.
     */
    private static final String ROLE_DRPCUSTOMERADMIN_ID = "0K9C0OY=N6LU";//渠道管理员角色ID
    private static final String ROLE_MALLUSER_ID = "/BC33IELP+WA";//商城用户角色ID

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operation source is cast to AbstractOperate to read its key; the switch needs a
        // non-null key.
        String key = ((AbstractOperate)args.getSource()).getOperateKey();
        switch (key) {
            case OP_ADD_CUSTOMER_USER:
                // Customer users open in a modal dialog, while market users below open in a new
                // main tab.
                this.showAddNewPage(FORMID_CUSTOMER_USER, ShowType.Modal);
                break;
            case OP_ADD_MARKET_USER:
                this.showAddNewPage(FORMID_MARKET_USER, ShowType.MainNewTabPage);
                break;
            case OP_UPDATE_DRP_CUSTOMER_ADMIN:
                this.updateDrpCustomerAdmin();
                break;
            case OP_UPDATE_DRP_CUSTOMER_USER:
                this.updateDrpCustomerUser();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the given bill form in add-new status with the given show type, and tags its close
     * callback with the refresh action id.
     */
    private void showAddNewPage(String formId, ShowType showType) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.getOpenStyle().setShowType(showType);
        parameter.setFormId(formId);
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.setCloseCallBack(new CloseCallBack(this, OP_REFRESH));
        this.getView().showForm(parameter);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // Four usertype conditions joined with or: exactly 1, containing 2, containing 4, or
        // exactly 6, so a value such as 24 matches through the like conditions while 3 matches
        // none.
        QFilter f1 = new QFilter("usertype", "=", "1");
        QFilter f2 = new QFilter("usertype", "like", "%2%");
        QFilter f3 = new QFilter("usertype", "like", "%4%");
        QFilter f4 = new QFilter("usertype", "=", "6");
        // The combined condition is appended to the event's filter list instead of replacing it.
        e.getQFilters().add(f1.or(f2).or(f3).or(f4));
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // 指定一个特殊标识，规划分配用户界面不允许随便打开
        e.getFormShowParameter().setCustomParam(FSP_SHOWFORSPECIAL, "true");
        // 指定关联维度字段名
        e.getFormShowParameter().setCustomParam(FSP_DIM, "DIM_CUSTOMER");
        // 指定分配角色编辑页面
        e.getFormShowParameter().setCustomParam(FSP_FORMNAME_ASSIGNROLE, "perm_user_assignrole_drp");
        // 指定分配权限编辑页面
        e.getFormShowParameter().setCustomParam(FSP_FORMNAME_ASSIGNPERM, "perm_user_assignperm_drp");
        // 左子树维度字段显示名称
        e.getFormShowParameter().setCustomParam(
            FSP_CTRLTYPE_NAME,
            ResManager.loadKDString("渠道", "DrpUserGroupTreeList_0", "bd-pbd-formplugin", new Object[] {}));
        // 自定义隐藏基础设置-字段权限
        e.getFormShowParameter().setCustomParam(FSP_HIDE_FIELDPERMTAB, "true");
        // 自定义隐藏基础设置-数据权限
        e.getFormShowParameter().setCustomParam(FSP_HIDE_DATAPERMTAB, "true");
    }

    /**
     * 升级渠道管理员数据：
     *    添加【渠道管理员】角色给对应的‘渠道’
     */
    private void updateDrpCustomerAdmin(){
        // 1.获取渠道用户中为渠道管理员的渠道客户
        DynamicObjectCollection drpCustomerAdmins =
                QueryServiceHelper.query(FORMID_DRP_CUSTOMER_ADMIN, "customer,user", new QFilter[] {});
        // Maps each user to all customers it administers, e.g. rows (u1,c1),(u1,c2),(u2,c3) give
        // {u1:[c1,c2], u2:[c3]}.
        Map<Long, List<Long>> customerIdsInAdmin =
                drpCustomerAdmins.stream().collect(Collectors.groupingBy(r -> r.getLong("user"),
                        Collectors.mapping(r -> r.getLong("customer"), Collectors.toList())));
        // 2.获取 分配了 "渠道管理员" 角色的渠道客户
        DynamicObjectCollection permRoles =
                QueryServiceHelper.query("perm_userrole", "user,org", new QFilter[] {
                        new QFilter("dimtype", "=", "mdr_customer"), new QFilter("role", "=", ROLE_DRPCUSTOMERADMIN_ID)});
        List<DynamicObject> userRoleNewObjList = new ArrayList<>();
        // Built the same way from perm_userrole: each user mapped to the customers (stored in org)
        // where it already holds the admin role.
        Map<Long, List<Long>> customerIdsInUserHavePerm =
                permRoles.stream().collect(Collectors.groupingBy(r -> r.getLong("user"),
                        Collectors.mapping(r -> r.getLong("org"), Collectors.toList())));
        for (Map.Entry<Long, List<Long>> customerIdsInAdminEntry : customerIdsInAdmin.entrySet()) {
            Long userId = customerIdsInAdminEntry.getKey();
            List<Long> drpCustomerIds = customerIdsInAdminEntry.getValue();
            // A null here means the user holds the role for no customer, so all its admin
            // customers stay.
            List<Long> customerIdsHavePerm = customerIdsInUserHavePerm.get(userId);
            // removeAll drops every matching customer id, e.g. [c1,c2,c3] minus [c2] leaves
            // [c1,c3], so re-running the upgrade adds no second row for a pair already saved.
            if(customerIdsHavePerm != null){
                //配置了该渠道用户的渠道客户不需要添加"渠道管理员"角色
                drpCustomerIds.removeAll(customerIdsHavePerm);
            }
            //生成 [渠道客户]-"渠道管理员"-[渠道用户] 数据
            if(!CollectionUtils.isEmpty(drpCustomerIds)){
                // One new row per remaining user and customer pair.
                for(Long drpCustomerId : drpCustomerIds){
                    userRoleNewObjList.add(createUserRoleNewObj(userId, drpCustomerId, ROLE_DRPCUSTOMERADMIN_ID));
                }
            }
        }
        if (!CollectionUtils.isEmpty(userRoleNewObjList)) {
            // The empty check keeps get(0) from failing; all rows come from createUserRoleNewObj,
            // so the first row's entity type fits the whole batch.
            SaveServiceHelper.save(userRoleNewObjList.get(0).getDataEntityType(), userRoleNewObjList.toArray());
        }
        // The success message is shown even when there was nothing to save.
        getView().showSuccessNotification(
                ResManager.loadKDString("渠道管理员历史数据升级完成！", "DrpUserGroupTreeList_1", "bd-pbd-formplugin", new Object[] {}));
    }

    /**
     * 升级商城用户数据：
     *    添加【商城用户】角色给对应的‘渠道’
     */
    private void updateDrpCustomerUser(){
        // 1.获取渠道用户信息
        DynamicObjectCollection drpCustomerUsers =
                QueryServiceHelper.query(FORMID_DRP_USER, "owner,sysuser", new QFilter[] {new QFilter("owner", "!=", 0L)});
        // Same steps as the admin upgrade, keyed by sysuser. Here owner is the customer; users
        // with no owning customer get no row.
        Map<Long, List<Long>> customerIdsInUser =
                drpCustomerUsers.stream().collect(Collectors.groupingBy(r -> r.getLong("sysuser"),
                        Collectors.mapping(r -> r.getLong("owner"), Collectors.toList())));
        // 2.获取 分配了 "商城用户" 角色的渠道客户
        DynamicObjectCollection permRoles =
                QueryServiceHelper.query("perm_userrole", "user,org", new QFilter[] {
                        new QFilter("dimtype", "=", "mdr_customer"), new QFilter("role", "=", ROLE_MALLUSER_ID)});
        // Same pattern as the admin upgrade: new rows collect here and are saved once at the end.
        List<DynamicObject> userRoleNewObjList = new ArrayList<>();
        Map<Long, List<Long>> customerIdsInUserHavePerm =
                permRoles.stream().collect(Collectors.groupingBy(r -> r.getLong("user"),
                        Collectors.mapping(r -> r.getLong("org"), Collectors.toList())));
        // For each user, its owning customers minus those where it already holds the mall-user
        // role, e.g. [c5,c6] minus [c6] gives one row for c5.
        for (Map.Entry<Long, List<Long>> customerIdsInUserEntry : customerIdsInUser.entrySet()) {
            Long userId = customerIdsInUserEntry.getKey();
            List<Long> drpCustomerIds = customerIdsInUserEntry.getValue();
            List<Long> customerIdsHavePerm = customerIdsInUserHavePerm.get(userId);
            if(customerIdsHavePerm != null){
                //配置了该渠道用户的渠道客户不需要添加"商城用户"角色
                drpCustomerIds.removeAll(customerIdsHavePerm);
            }
            //生成 [渠道客户]-"商城用户"-[渠道用户] 数据
            if(!CollectionUtils.isEmpty(drpCustomerIds)){
                // Each remaining customer becomes one row with the mall-user role.
                for(Long drpCustomerId : drpCustomerIds){
                    userRoleNewObjList.add(createUserRoleNewObj(userId, drpCustomerId, ROLE_MALLUSER_ID));
                }
            }
        }
        // Batch save runs only when at least one row was built.
        if (!CollectionUtils.isEmpty(userRoleNewObjList)) {
            SaveServiceHelper.save(userRoleNewObjList.get(0).getDataEntityType(), userRoleNewObjList.toArray());
        }
        // Shown after the loop whether or not any row was saved.
        getView().showSuccessNotification(
                ResManager.loadKDString("渠道用户历史数据升级完成！", "DrpUserGroupTreeList_2", "bd-pbd-formplugin", new Object[] {}));
    }

    /**
     * Builds an unsaved perm_userrole row: the customer id goes in org and dimtype is
     * mdr_customer, the same values both upgrade queries filter on, so saved rows are found by
     * later runs.
     */
    private DynamicObject createUserRoleNewObj(Object userId, Object mdrCustomerId, Object roleId){
        DynamicObject userRoleNewObj = BusinessDataServiceHelper.newDynamicObject("perm_userrole");
        userRoleNewObj.set("org", mdrCustomerId);
        userRoleNewObj.set("role", roleId);
        userRoleNewObj.set("user", userId);
        userRoleNewObj.set("dimtype", "mdr_customer");
        // source is written as the fixed code "2".
        userRoleNewObj.set("source", "2");
        return userRoleNewObj;
    }
}
