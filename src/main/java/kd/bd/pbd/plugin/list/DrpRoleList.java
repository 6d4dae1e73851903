/*
 * List plugin for channel roles that only fills the parameters of the form about to open, so a
 * shared role-list screen acts as a channel screen. Before opening, it adds flags and texts: a
 * marker for the assign-user screen, the customer dimension, the left and right user-assignment
 * dialogs, two localized direction captions, the app filter, the role edit form, a required role
 * type, and hidden include-all, field-permission and data-permission parts. Nothing is read back
 * here, so every value is a fixed string passed one way to the receiving form.
 */
package kd.bd.pbd.plugin.list;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/***
 * @desc 渠道角色列表插件
 */
public class DrpRoleList extends AbstractListPlugin {

    /**
     * Each FSP_ key is the name of a custom parameter read by the opened form, so a typo here
     * silently drops that setting rather than failing.
     */
    private final static String FSP_SHOWFORSPECIAL = "FormShowParam_ShowForSpecialUser";
    private final static String FSP_DIM = "FormShowParam_dimension";
    private final static String FSP_ROLEASSIGNFROMNAME_LEFT = "formShowParm_RoleAssignFormName_left";
    private final static String FSP_ROLEASSIGNFROMNAME_RIGHT = "formShowParm_RoleAssignFormName_right";
    private final static String FSP_CTRLTYPE_NAME = "FormShowParam_CtrlType_Name";
    private final static String FSP_DIMOBJIDS = "FormShowParam_dimensionObjIds";
    private final static String FSP_HIDE_FIELDPERMTAB = "FormShowParam_Hide_FieldPermTab";
    private final static String FSP_HIDE_DATAPERMTAB = "FormShowParam_Hide_DataPermTab";
    public final static String FSP_ROLE_EDIT_FORMNUM = "formShowParm_RoleEditFormNum";
    private final static String FSP_ITEMNAME_DIM2USER = "FormShowParam_itemName_dim2user";
    private final static String FSP_ITEMNAME_USER2DIM = "FormShowParam_itemName_user2dim";
    private final static String FSP_HIDE_CHKINCLUDEALL = "FormShowParam_Hide_checkIncludeAll";
    private final static String FSP_ROLETYPE_MUSTINPUT = "FormShowParam_roleType_mustInput";
    private final static String FSP_APPNUM = "FormShowParam_appNum";

    /**
     * One comma-separated string holding several app numbers, passed whole as a single parameter
     * value rather than as a list; it is public so other code can reuse the same set.
     */
    public final static String FSP_APPNUM_VALUE = "bbc,mdr,dpa,dbd";
    
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // The base list setup runs first, so the custom parameters below are added on top of
        // whatever show parameter it prepared.
        super.preOpenForm(e);
        // 指定一个特殊标识，规划分配用户界面不允许随便打开
        e.getFormShowParameter().setCustomParam(FSP_SHOWFORSPECIAL, "true");
        // 指定关联维度字段名
        e.getFormShowParameter().setCustomParam(FSP_DIM, "DIM_CUSTOMER");
        // 指定分配用户对话框标识
        e.getFormShowParameter().setCustomParam(FSP_ROLEASSIGNFROMNAME_LEFT, "drp_perm_roleorguser");
        // The left and right dialog ids are set as a pair, one for each assignment direction,
        // matching the two direction captions below.
        e.getFormShowParameter().setCustomParam(FSP_ROLEASSIGNFROMNAME_RIGHT, "drp_perm_roleuserorg");
        // 指定分配用户（两个方向）的提示文本
        e.getFormShowParameter().setCustomParam(
            FSP_ITEMNAME_DIM2USER,
            ResManager.loadKDString("分配渠道用户", "DrpRoleList_0", "bd-pbd-formplugin", new Object[] {}));
        // The caption is loaded through the resource manager under its own key, so the shown text
        // follows the user's language; the Chinese literal is only the default.
        e.getFormShowParameter().setCustomParam(
            FSP_ITEMNAME_USER2DIM,
            ResManager.loadKDString("分配用户渠道", "DrpRoleList_1", "bd-pbd-formplugin", new Object[] {}));
        // 指定当前界面所属的app，用于筛选角色列表中的数据
        e.getFormShowParameter().setCustomParam(FSP_APPNUM, FSP_APPNUM_VALUE);
        // 指定编辑角色界面formid
        e.getFormShowParameter().setCustomParam(FSP_ROLE_EDIT_FORMNUM, "drp_perm_role_edit");
        // 隐藏界面上的 include all 选择框
        e.getFormShowParameter().setCustomParam(FSP_HIDE_CHKINCLUDEALL, "true");
        // 设置角色中的 角色类型 字段为必输
        e.getFormShowParameter().setCustomParam(FSP_ROLETYPE_MUSTINPUT, "true");
        // 左子树维度字段显示名称
        e.getFormShowParameter().setCustomParam(
            FSP_CTRLTYPE_NAME,
            ResManager.loadKDString("渠道", "DrpRoleList_2", "bd-pbd-formplugin", new Object[] {}));
        // 自定义隐藏基础设置-字段权限
        e.getFormShowParameter().setCustomParam(FSP_HIDE_FIELDPERMTAB, "true");
        // 自定义隐藏基础设置-数据权限
        e.getFormShowParameter().setCustomParam(FSP_HIDE_DATAPERMTAB, "true");
    }
}
