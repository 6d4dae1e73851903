/*
 * Limits the bizapp field of a role form to business applications that belong to one fixed cloud
 * id. registerListener builds an id-in filter from getBizAppId, which asks BizAppServiceHelp for
 * every app under that cloud and collects their ids.
 */
package kd.bd.pbd.plugin;

import java.util.ArrayList;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

public class RoleEditPlugin extends AbstractFormPlugin {

	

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
	}

	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit bizapp = this.getControl("bizapp");
		// getBizAppId runs here, once per listener registration, so the app list is fetched when
		// the form sets up its controls and not on each picker open.
		bizapp.setQFilter(new QFilter("id", QCP.in, getBizAppId()));
	}
	
	private ArrayList<String> getBizAppId(){
		// The cloud id is a fixed literal, so changing which apps can be chosen means changing
		// this string.
		DynamicObjectCollection bizAppsByCloudIDs = BizAppServiceHelp.getAllBizAppsByCloudID("d746ccf2000145ac");
		ArrayList<String> bizAppIds = new ArrayList<>();
		for(DynamicObject dynamicObject: bizAppsByCloudIDs){
			// Ids are read as strings and kept in the order the service returns the apps.
			bizAppIds.add(dynamicObject.getString("id"));
		}
		return bizAppIds;
	}
}
