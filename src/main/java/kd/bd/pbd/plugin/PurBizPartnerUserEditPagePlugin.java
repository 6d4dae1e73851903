/*
 * Limits the bizpartner base-data picker on the supplier account form to partners whose issupplier
 * field equals "1", by setting a filter on the control while listeners are registered.
 */
package kd.bd.pbd.plugin;

import java.util.EventObject;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/**
* 供应商账号详情界面插件，用于设置业务伙伴字段过滤值。
*/
public final class PurBizPartnerUserEditPagePlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    }

	/**
	 * 业务伙伴仅可选择供应商
	 */
	@Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit bizpartner = this.getControl("bizpartner");
        // The filter is attached to the control itself, so it constrains selections made through
        // this field rather than a single lookup.
        bizpartner.setQFilter(new QFilter("issupplier", QCP.equals, "1"));
    }

}
