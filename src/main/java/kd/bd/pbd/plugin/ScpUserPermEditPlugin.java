/*
 * Seeds the page cache of the supply-chain account's authorized-org form and copies permitted orgs
 * into its orglist entry. When new data is created, afterCreateNewData stores a JSON list of form
 * numbers kept out of authorization and the list-F7 style for org pickers. registerListener stores
 * the current user's org ids as strings and a flag. getOrgList reads the current user's
 * perm_userperm rows under aliased names, and fillOrgList copies any collection into orglist
 * wherever a property name matches an entry field, so the aliases and the entry field names must
 * change together.
 */
package kd.bd.pbd.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
* 供应链账号已授权组织编辑插件，用于授权信息录入的相关操作。
*/
public class ScpUserPermEditPlugin extends AbstractFormPlugin {

	/**
	 * 缓存标识：非授权单据
	 */
	private static final String CACHE_NOTSHOW_FORMNUMS = "cache_notshow_formnums";
	/**
	 * 缓存标识：授权单据列表
	 */
	private static final String CACHE_SHOW_FORMNUMS    = "cache_show_formnums";
	/**
	 * 缓存列表所需参数 ：使用f7/还是listF7样式
	 */
	private static final String PGCACHE_ORG_F7STYLE = "cache_org_f7style";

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
		List<String> notShowFormNums = new ArrayList<>(64);
		// The 30 form numbers added here are stored in insertion order, and nothing removes
		// duplicates; 64 is only the initial capacity.
		notShowFormNums.add("bd_settlementtype");
		notShowFormNums.add("bd_country");
		notShowFormNums.add("bd_measureunitsgroup");
		notShowFormNums.add("bd_admindivisionlevel");
		notShowFormNums.add("bd_exratetable");
		notShowFormNums.add("bd_bizpartner");
		notShowFormNums.add("bd_material");
		notShowFormNums.add("bd_materialpurchaseinfo"); // 采购基础资料
		notShowFormNums.add("bd_workcalendar");
		notShowFormNums.add("bd_bebank");
		notShowFormNums.add("bd_currency");
		notShowFormNums.add("bd_customer");
		notShowFormNums.add("bd_supplier");
		notShowFormNums.add("bos_assistantdata_detail");
		notShowFormNums.add("bd_exrate_tree");
		notShowFormNums.add("bd_measureunits");
		notShowFormNums.add("pur_supuser");
		notShowFormNums.add("scp_suprole");
		notShowFormNums.add("er_reimbursesetting");
		notShowFormNums.add("bd_mallsupplier");
		notShowFormNums.add("bd_admindivision");
		notShowFormNums.add("pur_paycond");
		notShowFormNums.add("bd_asstacttype");
		notShowFormNums.add("bd_finorg_tree");
		notShowFormNums.add("bd_measureunitconv");
		notShowFormNums.add("bd_workcalendar_edit");
		notShowFormNums.add("bd_admindivisionlist");
		notShowFormNums.add("bos_assistantdatagroup");
		notShowFormNums.add("dbd_customer_user");
		notShowFormNums.add("bd_project");
		// The list is cached as a JSON string, so whatever reads it back must deserialize it.
		getPageCache().put(CACHE_NOTSHOW_FORMNUMS, SerializationUtils.toJsonString(notShowFormNums));

		// The list-F7 style is cached on every new record, with no dependence on how the form was
		// opened.
		getPageCache().put(PGCACHE_ORG_F7STYLE, "bos_listf7");
	}

	/**
	 * 填充 授权组织列表
	 */
	public void fillOrgList(DynamicObjectCollection dynamicObjects) {
		// The cast requires the form's model to be an AbstractFormDataModel; otherwise
		// ClassCastException is thrown before any row is written.
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		DataEntityPropertyCollection dataEntityProperties = dynamicObjects.getDynamicObjectType().getProperties();
		// Entry field names are collected unchanged, with no lowercasing.
		DataEntityPropertyCollection dataModelProperties = model.getEntryEntity("orglist").getDynamicObjectType().getProperties();
		List<String> properties = new ArrayList<>();
		for (IDataEntityProperty iDataEntityProperty : dataModelProperties) {
			properties.add(iDataEntityProperty.getName());
		}

		int rowCount = 0;
		TableValueSetter ts = new TableValueSetter();
		for (DynamicObject dynamicObject : dynamicObjects) {
			for (IDataEntityProperty dataEntityProperty : dataEntityProperties) {
				// Only source names are lowercased, so an entry field with uppercase letters never
				// matches. For example, source "ORG_ID" becomes "org_id" and is copied only if
				// orglist has a field named exactly "org_id".
				String name = dataEntityProperty.getName().toLowerCase();
				if (properties.contains(name)) {
					ts.set(name, dynamicObject.get(name), rowCount);
				}
			}
			// The row index advances once per source object even when nothing matched, so row i
			// always holds values from the i-th object.
			rowCount++;
		}

		// Rows are appended in one batch; an empty collection leaves the setter with no values.
		model.batchCreateNewEntryRow("orglist", ts);	// 授权组织列表
	}
	
	/**
	 * 获取 和某用户自身关联的授权组织列表
	 */
	public DynamicObjectCollection getOrgList() {
		StringBuilder sbSelectedField = new StringBuilder();
		// The aliases org_id, org_number, org_name and org_include_sub_org are the names
		// fillOrgList matches against the orglist fields.
		sbSelectedField.append("org.id as org_id").append(", ")
				.append("org.number as org_number").append(", ")
				.append("org.name as org_name").append(", ")
				.append("includesuborg as org_include_sub_org");
		return QueryServiceHelper.query("perm_userperm",
				sbSelectedField.toString(),
				new QFilter[] { new QFilter("user", QCP.equals, Long.valueOf(RequestContext.get().getUserId())) });
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		Long userId = Long.parseLong(RequestContext.get().getUserId());
		List<Long> adminOrgs = PermissionServiceHelper.getUserOrgs(userId);
		// A null or empty result gives a size of 0, so an empty JSON array is still cached.
		int size = CollectionUtils.isEmpty(adminOrgs) ? 0 : adminOrgs.size();
		List<String> adminOrgStr = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			// Each long id is turned into a string, so [7, 8] is cached as ["7","8"].
			adminOrgStr.add(String.valueOf(adminOrgs.get(i)));
		}
		getPageCache().put("CustomFilter_OrgIds", SerializationUtils.toJsonString(adminOrgStr));
		// The flag is the string "true", and it is rewritten each time listeners are registered.
		getPageCache().put("NoAdminChargeOrgFilter", "true");
	}
}
