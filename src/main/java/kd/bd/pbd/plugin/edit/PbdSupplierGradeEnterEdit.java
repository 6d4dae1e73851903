/*
 * Adds a "groupStandard" custom parameter to the list that opens when selecting the supplier or
 * category basedata field. Each field gets its own fixed value. One beforeF7Select handler is
 * registered on both controls and uses the property name to tell them apart.
 */
package kd.bd.pbd.plugin.edit;

import java.util.EventObject;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

public class PbdSupplierGradeEnterEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

	private static final String SUPPLIER = "bdsupplier";
	private static final String CATEGORY = "category";

	@Override
	public void registerListener(EventObject e) {
		BasedataEdit supplier = this.getControl(SUPPLIER);
		// The same handler is attached to both controls, so beforeF7Select must branch on the
		// property name rather than assume which field fired.
		supplier.addBeforeF7SelectListener(this::beforeF7Select);

		BasedataEdit category = this.getControl(CATEGORY);
		category.addBeforeF7SelectListener(this::beforeF7Select);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String fieldKey = beforeF7SelectEvent.getProperty().getName();
		ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
		// 供应商分组标准
		if (SUPPLIER.equals(fieldKey)) {
			showParameter.setCustomParam("groupStandard", 716529547008326656L);
		}
		// 品类分组标准
		if (CATEGORY.equals(fieldKey)) {
			showParameter.setCustomParam("groupStandard", 730148448254487552L);
		}

	}
}
