/*
 * Direct-assignment variant of the shared permission form. It supplies the tbmain toolbar for
 * save, and the orglist entry with its org_id field as the left dimension list, which the base
 * class seeds with the user's channel customer.
 */
package kd.bd.pbd.plugin;

import kd.bos.form.control.Toolbar;

/**
 * BD权限直接授权表单插件
 */
public class DrpUserDirectAssignPermPlugin extends DrpUserAssignBasePlugin{
	//region 定义表单字段KEY常量
	private static final String F_TOOLBAR = "tbmain";
	private static final String LIST_ORG = "orglist";
	private static final String ENTRYFIELD_ORG_ID = "org_id";
	//endregion
	
	//region 表单生命周期控制 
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
		return ENTRYFIELD_ORG_ID;
	}
	//endregion
}
