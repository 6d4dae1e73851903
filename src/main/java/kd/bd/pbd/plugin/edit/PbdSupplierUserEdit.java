/*
 * Restricts the business partner selection on this form through a fixed filter set when listeners
 * are registered; the other two overrides do nothing.
 */
package kd.bd.pbd.plugin.edit;

import java.util.EventObject;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

public final class PbdSupplierUserEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

	@Override
	public void afterCreateNewData(EventObject e) {
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit bizpartner = this.getControl("bizpartner");
		// 商务伙伴只可选供应商身份或供应商角色的数据
		QFilter qFilter = new QFilter("issupplier", "=", "1").or(new QFilter("partnerrole", "like", "%1%"));
		// The "like" clause matches any partnerrole text containing the character 1 anywhere, and
		// it is OR-ed with issupplier = "1".
		bizpartner.setQFilter(qFilter);

	}

}
