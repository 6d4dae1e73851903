/*
 * Shows only roles whose roletype is "3" in the list. When a role form is opened from the list, it
 * passes custom parameters naming the app SCP, role type 3 and the scp_role_edit edit form.
 */
package kd.bd.pbd.plugin;

import java.util.List;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/**
 * 角色的供应链动态角色列表插件类。
 */
public class ScpRoleListPlugin extends AbstractListPlugin{
	
	@Override
	public void setFilter(SetFilterEvent e) {
		//过滤条件
        List<QFilter> qFilterList = e.getQFilters();
        // 仅展示角色类型为3的角色
        QFilter roleTypeFilter = new QFilter("roletype", QCP.in, "3");
        // The filter is added to the event's existing list, alongside any filters already there.
        qFilterList.add(roleTypeFilter);

	}
	
	/**
	 * 角色编辑界面
	 * **/
	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		// These parameters are set after super.preOpenForm, so they take precedence over
		// same-named values set during that call.
		e.getFormShowParameter().setCustomParam("FormShowParam_appNum", "SCP");
		e.getFormShowParameter().setCustomParam("FormShowParam_FilterRoleType","3");
		e.getFormShowParameter().setCustomParam("formShowParm_RoleEditFormNum", "scp_role_edit"); //动态角色编辑单据编号
	}

}
