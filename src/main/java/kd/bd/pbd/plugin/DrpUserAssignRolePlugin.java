/*
 * Role-assignment variant of the shared permission form. It points the base logic at the list_org
 * entry and its dim_identity field, and adds a copy action on the org toolbar. On initialize it
 * caches a role filter limiting roles to the bizdomain ids of four fixed app numbers. Copying
 * takes the role ids under one selected org row and appends each missing one to the role sub-entry
 * of every other org row.
 */
package kd.bd.pbd.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;

/**
 * BD权限销售角色传播表单插件
 */
public class DrpUserAssignRolePlugin extends DrpUserAssignBasePlugin{
	//region 定义表单字段KEY常量
	private static final String F_TOOLBAR = "toolbarap";
	private static final String TOOLBAR_ORG = "toolbar_org";
	private static final String BARITEM_COPY_PERM = "copy_perm";
	private static final String LIST_ORG = "list_org";
	private static final String LIST_ROLE = "list_role";
	private static final String ENTRYFIELD_ROLE_ID = "role_identity";
	private static final String ENTRYFIELD_ROLE_NUMBER = "role_number";
	private static final String ENTRYFIELD_DIMOBJ_ID = "dim_identity";
	//endregion
	
	//region 表单生命周期控制
	/**
     * 初始化监听
     */
    @Override
	public void initialize() {
		super.initialize();
		//事件监听
		Toolbar orgToolBar = this.getControl(TOOLBAR_ORG);
		orgToolBar.addItemClickListener(new ItemClickListener() {
			@Override
			public void itemClick(ItemClickEvent evt) {
				String itemKey = evt.getItemKey();
				if (itemKey.equals(BARITEM_COPY_PERM)) {
					copyPerm();
				}
			}
		});
		// 过滤角色
		String filterAppNumsStr = "bbc,mdr,dpa,dbd";
		List<String> filterAppIds = new ArrayList<>();
		if (StringUtils.isNotEmpty(filterAppNumsStr) && !filterAppNumsStr.equals("BASE") && !filterAppNumsStr.equals("SCP")) {
			String filterAppId = null;
			// 多条件的情况，用,分割
			if (filterAppNumsStr.contains(",")) {
				List<String> filterAppNums = Arrays.asList(filterAppNumsStr.split(","));
				for (String filterAppNum : filterAppNums) {
					if (StringUtils.isEmpty(filterAppNum)) {
						continue;
					}
					filterAppId = AppMetadataCache.getAppInfo(filterAppNum.trim().toLowerCase()).getId();
					filterAppIds.add(filterAppId);
				}
			} else {
				filterAppId = AppMetadataCache.getAppInfo(filterAppNumsStr).getId();
				filterAppIds.add(filterAppId);
			}
		}
		this.getPageCache().put(CUSTOM_QFILTER_ROLE, new QFilter("bizdomain", "in", filterAppIds).toSerializedString());
	}
	/**
	 * 复制授权
	 */
    private void copyPerm() {
		// Exactly one org row must be selected; zero or several rows show a tip and stop.
		EntryGrid eg = this.getControl(LIST_ORG);
		int[] selectedRows = eg.getEntryState().getSelectedRows();
		if (selectedRows == null || selectedRows.length == 0) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择一条已授权渠道行角色复制！", "DrpUserAssignRolePlugin_0", "bd-pbd-formplugin", new Object[0]));
			return;
		}
		if (selectedRows.length > 1) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择一条已授权渠道进行角色复制！", "DrpUserAssignRolePlugin_1", "bd-pbd-formplugin", new Object[0]));
			return;
		}
		int selectIndex = selectedRows[0];
		DynamicObject row_org = this.getModel().getEntryRowEntity(LIST_ORG, selectIndex);
		// 选中行 被复制的角色集合
		List<String> copyRoleIds = new ArrayList<String>();
		// Role ids are collected as strings from the selected row's role sub-entry; a row without
		// roles stops with a tip.
		DynamicObjectCollection row_sub_roles = row_org.getDynamicObjectCollection(LIST_ROLE);
		DynamicObject row_sub_role;
		// 查询选中行的角色
		for (int i = 0; i < row_sub_roles.size(); i++) {
			row_sub_role = row_sub_roles.get(i);
			copyRoleIds.add(row_sub_role.getString(ENTRYFIELD_ROLE_ID));
		}
		if (CollectionUtils.isEmpty(copyRoleIds)) {
			this.getView().showTipNotification(ResManager.loadKDString("选中的渠道未授权，请选择已授权渠道！", "DrpUserAssignRolePlugin_2", "bd-pbd-formplugin", new Object[0]));
			return;
		}
		int entryRowCount = this.getModel().getEntryRowCount(LIST_ORG);
		int newIndex;
		boolean ifFound;
		DynamicObject roleRow;
		String curRowRoleId;
		// For every other org row, each copied id is looked up in that row's roles by string
		// equality. For example, copying roles A and B into a row that holds B adds only A.
		for (int i = 0; i < entryRowCount; i++) {
			// 跳过被复制的行
			if (i == selectIndex) {
				continue;
			}
			row_org = this.getModel().getEntryRowEntity(LIST_ORG, i);
			row_sub_roles = row_org.getDynamicObjectCollection(LIST_ROLE);

			for (String copyRoleId : copyRoleIds) {
				ifFound = false;
				for (int j = 0; j < row_sub_roles.size(); j++) {
					roleRow = row_sub_roles.get(j);
					curRowRoleId = roleRow.getString(ENTRYFIELD_ROLE_ID);
					if (curRowRoleId.equals(copyRoleId)) {
						ifFound = true;
						break;
					}
				}
				if (!ifFound) {
					// The org row is made current first, because the new role row is created under
					// the current parent row.
					this.getModel().setEntryCurrentRowIndex(LIST_ORG, i);
					newIndex = this.getModel().createNewEntryRow(LIST_ROLE);
					this.getModel().setValue(ENTRYFIELD_ROLE_ID, copyRoleId, newIndex);
					// role_number is set to the same id as role_identity.
					this.getModel().setValue(ENTRYFIELD_ROLE_NUMBER, copyRoleId, newIndex);
				}
			}
		}
		// The success message is shown even when every target row already had all the roles.
		this.getView().showMessage(ResManager.loadKDString("角色复制成功！", "DrpUserAssignRolePlugin_3", "bd-pbd-formplugin", new Object[0]));
	}
    
	/**
	 * 表单工具栏
	 * @return
	 */
	@Override
	protected Toolbar getToolbar() {
		return this.getControl(F_TOOLBAR);
	}
	
	/**
	 * 左侧维度实体分录列表控件标识
	 * @return
	 */
	@Override
	protected String getLeftEntryControlKey() {
		return LIST_ORG;
	}
	
	/**
	 * 获取维度分录中的维度标识字段
	 * @return
	 */
	@Override
	protected String getDimIdentityControlKey() {
		return ENTRYFIELD_DIMOBJ_ID;
	}
}
