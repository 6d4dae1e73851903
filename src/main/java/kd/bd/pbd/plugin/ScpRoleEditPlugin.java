/*
 * Marks each new role as type "3" and limits the bizapp picker to the ids returned by
 * CommonUtil.getBizAppId.
 */
package kd.bd.pbd.plugin;

import java.util.EventObject;

import kd.bd.pbd.CommonUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class ScpRoleEditPlugin extends AbstractFormPlugin{

	@Override
	public void afterCreateNewData(EventObject e) {
		 IDataModel model = this.getModel();
		// Type is set as the string "3" when the record is created, so a new role starts as type 3
		// before the user edits anything.
		model.setValue("type", "3");
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit bizapp = this.getControl("bizapp");
		// The app id list is fetched once, when listeners are registered.
		bizapp.setQFilter(new QFilter("id", QCP.in, CommonUtil.getBizAppId()));
	}
}
