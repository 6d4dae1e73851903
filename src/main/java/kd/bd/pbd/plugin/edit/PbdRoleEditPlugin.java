/*
 * Role form plugin that limits the bizapp picker to the apps of one fixed cloud; its other
 * overrides only call super, and afterCreateNewData does nothing.
 */
package kd.bd.pbd.plugin.edit;

import java.util.ArrayList;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/**
 * 角色扩展插件
 */
public class PbdRoleEditPlugin extends AbstractFormPlugin {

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
        //只允许选择指定云下的应用
        BasedataEdit bizapp = this.getControl("bizapp");
        // The filter is set once when listeners register, from a fresh app query; a cloud with no
        // apps yields an empty in list.
        bizapp.setQFilter(new QFilter("id", "in", getBizAppId()));
    }

    private ArrayList<String> getBizAppId() {
        DynamicObjectCollection bizAppsByCloudIDs = BizAppServiceHelp.getAllBizAppsByCloudID("d746ccf2000145ac");
        ArrayList<String> bizAppIds = new ArrayList<>();
        for (DynamicObject dynamicObject : bizAppsByCloudIDs) {
            // Ids are collected as strings from each app row.
            bizAppIds.add(dynamicObject.getString("id"));
        }
        return bizAppIds;
    }
}
