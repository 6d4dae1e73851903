/*
 * Preloads a new supplier-user record with the business partner and organization of the first
 * supplier admin user returned by BizPartnerUtil, and limits both pickers. The business-partner
 * picker lists only suppliers whose id is in BizPartnerUtil's partner id list. The organization
 * picker lists only ids from its admin-user organization list.
 */
package kd.bd.pbd.plugin.edit;

import java.util.EventObject;

import kd.bd.pbd.BizPartnerUtil;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;

public final class PbdScpSupplierUserEdit extends AbstractBasePlugIn {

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

        // The fields stay empty when the helper returns null or no rows; when there are several
        // rows, only the first is used.
        DynamicObjectCollection adminUser = BizPartnerUtil.getSupplierAdminUser("bizpartner,org");
        if (adminUser != null && adminUser.size() > 0) {
            DynamicObject obj = adminUser.get(0);
            getModel().setValue("bizpartner", obj.getLong("bizpartner"));
            getModel().setValue("org", obj.getLong("org"));
        }
    }

    @Override
    public void registerListener(EventObject e) {

        super.registerListener(e);
        BasedataEdit bizPartnerEdit = this.getControl("bizpartner");
        bizPartnerEdit.setQFilter(new QFilter("issupplier", "=", "1").and(new QFilter("id", "in", BizPartnerUtil.getBizPartnerId())));
        BasedataEdit orgEdit = this.getControl("org");
        orgEdit.setQFilter(new QFilter("id", "in", BizPartnerUtil.getAdminUserOfOrgIds()));
    }
}
