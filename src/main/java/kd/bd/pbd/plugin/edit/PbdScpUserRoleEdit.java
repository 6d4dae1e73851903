/*
 * Form plugin that, on a new record opened with an "appId" custom parameter, queries the current
 * user's permission rows and hands them to fillOrgList. fillOrgList only walks the rows and counts
 * them; it writes nothing to the model, so the form data is left as created.
 */
package kd.bd.pbd.plugin.edit;

import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PbdScpUserRoleEdit extends AbstractFormPlugin {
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

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Both conditions must hold, a non-empty parameter map that contains "appId", before any
        // query runs; an empty result skips fillOrgList.
        if (customParams.size() > 0) {
            if (customParams.containsKey("appId")) {
                DynamicObjectCollection dynamicObjects = getOrgList();
                if (dynamicObjects != null && dynamicObjects.size() > 0) {
                    fillOrgList(dynamicObjects);
                }
            }
        }
    }

    public void fillOrgList(DynamicObjectCollection dynamicObjects) {
        this.getModel();
        int rowCount = 0;
        for (DynamicObject dynamicObject : dynamicObjects) {
            rowCount++;
        }
    }

    /**
     * Returns one row per perm_userperm entry of the logged-in user. Each row carries the
     * organization's id, number and name and the include-sub-organization flag, aliased as org_id,
     * org_number, org_name and org_include_sub_org.
     */
    public DynamicObjectCollection getOrgList() {
        StringBuilder sbSelectedField = new StringBuilder();
        sbSelectedField.append("org.id as org_id").append(", ")
                .append("org.number as org_number").append(", ")
                .append("org.name as org_name").append(", ")
                .append("includesuborg as org_include_sub_org");
        return QueryServiceHelper.query("perm_userperm", sbSelectedField.toString(),
                new QFilter[]{new QFilter("user", "=", Long.valueOf(RequestContext.get().getUserId()))});
    }
}
