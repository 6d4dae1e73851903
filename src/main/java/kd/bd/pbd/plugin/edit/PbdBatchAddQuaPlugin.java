/*
 * Form plugin for adding qualifications in batch. It takes the company passed by the caller and
 * hides qualification types that are already configured for that company or already present in the
 * entry grid. afterCreateNewData stores the companyId custom parameter in companytype, and
 * beforeF7Select reads it later.
 */
package kd.bd.pbd.plugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PbdBatchAddQuaPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    public static final String QUATYPE = "quatype";

    @Override
    public void afterCreateNewData(EventObject e) {
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        final Map<String, Object> customParams = formShowParameter.getCustomParams();
        // The value is written as is into companytype, so a missing parameter sets it to null.
        Object companyId = customParams.get("companyId");
        this.getModel().setValue("companytype", companyId);
    }

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        BasedataEdit basedataEdit = this.getControl("quatype");
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent event) {
        String fieldKey = event.getProperty().getName();
        // This is read before the field check, so companytype must be set whenever any picker with
        // this listener opens.
        final DynamicObject companytype = (DynamicObject)this.getModel().getValue("companytype");
        long companyId = companytype.getLong("id");
        if ("quatype".equals(fieldKey)) {
            // Types from the bd_qualification_config rows whose group is this company.
            DynamicObjectCollection quatypes = QueryServiceHelper.query("bd_qualification_config", "qfttype", new QFilter[] { new QFilter("group.id", "=", companyId) });
            List<Long> idList = new ArrayList<>();
            for (DynamicObject quatype : quatypes) {
                idList.add(quatype.getLong("qfttype"));
            }
            DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
            // Grid rows with an empty quatype are skipped. For example, if the config holds types
            // 10 and 11 and the grid holds 12, the picker hides 10, 11 and 12; a repeated id
            // simply appears twice in the list.
            for (DynamicObject dynamicObject : entryentity) {
                DynamicObject quatype = dynamicObject.getDynamicObject("quatype");
                if (quatype != null) {
                    idList.add(quatype.getLong("id"));
                }
            }
            ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
            QFilter filter = new QFilter("id", "not in", idList);
            showParameter.getListFilterParameter().getQFilters().add(filter);
        }
    }
}
