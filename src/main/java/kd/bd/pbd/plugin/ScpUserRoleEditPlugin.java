/*
 * Supports the supply-chain account role form. When new data is created, afterCreateNewData caches
 * the list-F7 style for org pickers and, if the form was opened from SCP by a user without all-org
 * permission, a serialized filter limiting orgs to the permitted ones. getOrgList reads the
 * current user's perm_userperm rows under aliased org fields. preOpenForm passes role type 3 to
 * any form opened from here.
 */
package kd.bd.pbd.plugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
* 供应链账号角色展示界面插件，用于分配供应链角色。
*/

public class ScpUserRoleEditPlugin extends AbstractFormPlugin {
    /**
     * 缓存列表所需参数 ：使用f7/还是listF7样式
     */
    private static final String PGCACHE_ORG_F7STYLE = "cache_org_f7style";
    private static final String CUSTOM_QFILTER_DIMOBJ = "CustomQFilter_DimObjIds";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object openFrom = customParams.get("openFrom");
        // The style is cached before the openFrom check, so every new record gets it whatever the
        // source.
        this.getPageCache().put(PGCACHE_ORG_F7STYLE, "bos_listf7");
        // Only the exact string "SCP" enables the org restriction; a missing or different value
        // leaves the filter key out of the cache.
        if ((openFrom != null) && "SCP".equals(openFrom)) {
            // The user id string is parsed with Long.parseLong, so a non-numeric id throws before
            // anything is cached.
            HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getUserHasPermOrgs(Long.parseLong(RequestContext.get().getUserId()));
            if (!(hasPermOrgResult.hasAllOrgPerm())) { // 无全部组织权限时，限定为有权组织
                // For example, a user permitted on orgs 10 and 20 caches the serialized filter id
                // in (10, 20), while a user with all-org permission caches nothing.
                this.getPageCache().put(CUSTOM_QFILTER_DIMOBJ, new QFilter("id", "in", hasPermOrgResult.getHasPermOrgs()).toSerializedString());
            }
        }
    }

    /**
     * 遍历授权组织列表，不写入分录
     */
    public void fillOrgList(DynamicObjectCollection dynamicObjects) {
        this.getModel();
        int rowCount = 0;
        for (DynamicObject dynamicObject : dynamicObjects) {
            rowCount++;
        }
    }

    /**
     * 获取 和当前用户关联的授权组织列表
     */
    public DynamicObjectCollection getOrgList() {
        StringBuilder sbSelectedField = new StringBuilder();
        sbSelectedField.append("org.id as org_id")
                .append(", ").append("org.number as org_number")
                .append(", ").append("org.name as org_name")
                .append(", ").append("includesuborg as org_include_sub_org");
        // The query returns the current user's rows with columns aliased as org_id, org_number,
        // org_name and org_include_sub_org.
        return QueryServiceHelper.query("perm_userperm", sbSelectedField.toString(),
                new QFilter[]{new QFilter("user", QCP.equals, Long.valueOf(RequestContext.get().getUserId()))});
    }


    /**
     * 打开的界面仅显示角色类型为3的角色
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // Only the role-type parameter is set here, after super.preOpenForm; other custom
        // parameters are left as they were.
        e.getFormShowParameter().setCustomParam("FormShowParam_FilterRoleType","3");
    }

}
