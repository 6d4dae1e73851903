/*
 * Seeds the page cache of a user-permission assignment form and copies the current user's
 * permitted orgs into its orglist entry. When new data is created, afterCreateNewData stores three
 * things: a JSON list of form numbers kept out of authorization, the list-F7 style for org
 * pickers, and, when the form is opened from SCP, an org id filter. registerListener stores the
 * current user's org ids and a flag. getOrgList reads the current user's perm_userperm rows under
 * aliased names, and fillOrgList copies any collection into orglist wherever a property name
 * matches an entry field. That makes the aliases and the entry field names a pair that must change
 * together.
 */
package kd.bd.pbd.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * @Description 供应商账号分配
 */
public class PbdSupplierUserPermPlugin extends AbstractFormPlugin {
    /**
     * 缓存标识：非授权单据
     */
    private static final String CACHE_NOTSHOW_FORMNUMS = "cache_notshow_formnums";
    /**
     * 缓存标识：授权单据列表
     */
    private static final String CACHE_SHOW_FORMNUMS = "cache_show_formnums";
    /**
     * 缓存列表所需参数 ：使用f7/还是listF7样式
     */
    private static final String PGCACHE_ORG_F7STYLE = "cache_org_f7style";

    /**
     * Page-cache key for a serialized QFilter on org id. It is written only when the form is
     * opened with openFrom "SCP" and the user lacks all-org permission, so when the key is
     * missing, org selection is not restricted.
     */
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
        super.afterCreateNewData(e);
        // 非授权给用户：基础数据+市场数据的非组织表单
        List<String> lists = new ArrayList<>(64);
        // The 30 form numbers added below are stored in insertion order, and nothing removes
        // duplicates; 64 is only the initial capacity.
        lists.add("bd_settlementtype");
        lists.add("bd_country");
        lists.add("bd_measureunitsgroup");
        lists.add("bd_admindivisionlevel");
        lists.add("bd_exratetable");
        lists.add("bd_bizpartner");
        lists.add("bd_material");
        lists.add("bd_materialpurchaseinfo"); // 采购基础资料
        lists.add("bd_workcalendar");
        lists.add("bd_bebank");
        lists.add("bd_currency");
        lists.add("bd_customer");
        lists.add("bd_supplier");
        lists.add("bos_assistantdata_detail");
        lists.add("bd_exrate_tree");
        lists.add("bd_measureunits");
        lists.add("pur_supuser");
        lists.add("scp_suprole");
        lists.add("er_reimbursesetting");
        lists.add("bd_mallsupplier");
        lists.add("bd_admindivision");
        lists.add("pur_paycond");
        lists.add("bd_asstacttype");
        lists.add("bd_finorg_tree");
        lists.add("bd_measureunitconv");
        lists.add("bd_workcalendar_edit");
        lists.add("bd_admindivisionlist");
        lists.add("bos_assistantdatagroup");
        lists.add("dbd_customer_user");
        lists.add("bd_project");
        // The list is stored as a JSON string, so whatever reads it back must deserialize it
        // rather than read a Java list.
        getPageCache().put(CACHE_NOTSHOW_FORMNUMS, SerializationUtils.toJsonString(lists));

        // The list-F7 style is cached on every new record, whatever openFrom holds.
        getPageCache().put(PGCACHE_ORG_F7STYLE, "bos_listf7");
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object openFrom = customParams.get("openFrom");
        // Only the exact string "SCP" turns on the org restriction; a missing or different
        // openFrom leaves the cache without the filter key.
        if (openFrom != null && "SCP".equals(openFrom)) {
            // The user id is held as a string in the request context, and a non-numeric value
            // would throw NumberFormatException here.
            HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getUserHasPermOrgs(Long.parseLong(RequestContext.get().getUserId()));
            if (!hasPermOrgResult.hasAllOrgPerm()) { // 无全部组织权限时，限定为有权组织
                // For example, a user permitted on orgs 100 and 200 caches the filter id in (100,
                // 200) in serialized form, while a user with all-org permission caches nothing.
                this.getPageCache().put(CUSTOM_QFILTER_DIMOBJ, new QFilter("id", "in", hasPermOrgResult.getHasPermOrgs()).toSerializedString());
            }
        }
    }

    /**
     * 填充 授权组织列表
     */
    public void fillOrgList(DynamicObjectCollection dynamicObjects) {
        // The cast requires the form's model to be an AbstractFormDataModel; any other model
        // throws ClassCastException before any row is written.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        DataEntityPropertyCollection dataEntityProperties = dynamicObjects.getDynamicObjectType().getProperties();
        // Entry field names are collected as they are and are not lowercased.
        DataEntityPropertyCollection dataModelProperties = model.getEntryEntity("orglist").getDynamicObjectType().getProperties();
        List<String> properties = new ArrayList<>();
        for (IDataEntityProperty iDataEntityProperty : dataModelProperties) {
            properties.add(iDataEntityProperty.getName());
        }
        int rowCount = 0;
        TableValueSetter ts = new TableValueSetter();
        for (DynamicObject dynamicObject : dynamicObjects) {
            for (IDataEntityProperty dataEntityProperty : dataEntityProperties) {
                // Source names are lowercased before the lookup, so a target field with uppercase
                // letters never matches. For example, source "Org_Name" becomes "org_name",
                // matches entry field "org_name", and its value is read by the lowercased name.
                String name = dataEntityProperty.getName().toLowerCase();
                if (properties.contains(name)) {
                    ts.set(name, dynamicObject.get(name), rowCount);
                }
            }
            // The row index advances once per source object even if none of its properties
            // matched, so row i of the setter always corresponds to the i-th object.
            rowCount++;
        }

        // All rows are appended in a single batch; an empty collection means the setter holds no
        // values.
        model.batchCreateNewEntryRow("orglist", ts); // 授权组织列表
    }


    /**
     * 获取 和某用户自身关联的授权组织列表
     */
    public DynamicObjectCollection getOrgList() {
        StringBuilder sbSelectedField = new StringBuilder();
        // The aliases org_id, org_number, org_name and org_include_sub_org are the names
        // fillOrgList looks for among the orglist fields.
        sbSelectedField.append("org.id as org_id").append(", ")
                .append("org.number as org_number").append(", ")
                .append("org.name as org_name").append(", ")
                .append("includesuborg as org_include_sub_org");
        // The filter keeps only perm_userperm rows whose user is the logged-in user, not a user
        // chosen on the form.
        return QueryServiceHelper.query("perm_userperm", sbSelectedField.toString(),
                new QFilter[]{new QFilter("user", QCP.equals, Long.valueOf(RequestContext.get().getUserId()))});
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        Long userId = Long.parseLong(RequestContext.get().getUserId());
        List<Long> adminOrgs = PermissionServiceHelper.getUserOrgs(userId);
        // A null or empty result gives a size of 0, so an empty JSON array is cached rather than
        // nothing.
        int size = CollectionUtils.isEmpty(adminOrgs) ? 0 : adminOrgs.size();
        List<String> adminOrgStr = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Ids are converted to strings, so [101, 102] is cached as ["101","102"].
            adminOrgStr.add(String.valueOf(adminOrgs.get(i)));
        }
        getPageCache().put("CustomFilter_OrgIds", SerializationUtils.toJsonString(adminOrgStr));
        // The flag is the string "true", and it is rewritten each time listeners are registered.
        getPageCache().put("NoAdminChargeOrgFilter", "true");
    }
}
