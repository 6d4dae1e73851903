/*
 * Ties the bizpartner field of the supply-chain account form to the partner ids returned by
 * BizPartnerUtil.getBizPartnerId. A new record is prefilled with the first id in that collection,
 * and the picker is filtered to supplier partners whose id is in it.
 */
package kd.bd.pbd.plugin;

import java.util.Collection;
import java.util.EventObject;

import kd.bd.pbd.BizPartnerUtil;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/**
* 供应链账号编辑界面插件，用于设置业务伙伴字段过滤值。
*/
public final class ScpBizPartnerUserEditPagePlugin extends AbstractFormPlugin {

	@Override
	public void initialize() {
		super.initialize();
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
	}

	/**
	 * 默认带出首个业务伙伴
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		Collection<Long> bizPartnerIds = BizPartnerUtil.getBizPartnerId();
		// A null or empty collection leaves the field unset; which id counts as first depends on
		// the collection's iteration order.
		if (bizPartnerIds != null && bizPartnerIds.size() > 0) {
			this.getModel().setValue("bizpartner", bizPartnerIds.iterator().next());
		}
	}

	/**
	 * 业务伙伴仅可选择当前可用的供应商
	 */
	@Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        BasedataEdit bizpartner = this.getControl("bizpartner");
        // A partner must satisfy both conditions. The id collection is fetched again here,
        // separately from the call used for the default value.
        bizpartner.setQFilter(new QFilter("issupplier", QCP.equals, "1")
				.and(new QFilter("id", QCP.in, BizPartnerUtil.getBizPartnerId())));
    }

}
