/*
 * Narrows a list of contracting-party records and gates three toolbar actions by permission.
 * setFilter adds a business-partner filter built by BizPartnerUtil and keeps only records whose
 * status is C. beforeItemClick pairs each of the register, company-auth and upload-seal item keys
 * with its permission item id. It checks the current user against scc_companyauth within APPID
 * and, on denial, shows a localized error and cancels the click. Clicks on other item keys pass
 * through untouched.
 */
package kd.bd.pbd.plugin;

import java.util.List;

import kd.bd.pbd.BizPartnerUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 签约主体列表插件，校验企业注册、企业认证、上传签章的操作权限。
 */
public class SccCompanyauthListPlugin extends AbstractListPlugin {

	/**
	 * Application id passed to every permission check, together with ENTITYNAME and one of the
	 * three permission item ids below.
	 */
	public static final String APPID = "2AN7+R08B0/5";
	public static final String REGISTER_PERITEMID = "2C7RFN6VI7E1";
	public static final String COMPANYAUTH_PERITEMID = "2C7RGK5/OTXE";
	public static final String UPLOADSEAL_PERITEMID = "2C7RHCZZAF00";
	/**
	 * Toolbar item keys; beforeItemClick pairs each key with the permission item id of the same
	 * prefix.
	 */
	public static final String REGISTER = "bizpartnerregister";
	public static final String COMPANYAUTH = "companyauth";
	public static final String UPLOADSEAL = "bizuploadseal";
	public static final String ENTITYNAME = "scc_companyauth";

	/**
	 * 追加业务伙伴过滤及状态为C的过滤
	 *
	 * @param e
	 */
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		List<QFilter> qFilters = e.getQFilters();
		// Both filters are appended after super.setFilter, so they are added next to any filters
		// already in the list.
		qFilters.add(BizPartnerUtil.assembleQFilterBizPartner());
		qFilters.add(new QFilter("status", QCP.equals, "C"));
	}

	@Override
	public void beforeItemClick(BeforeItemClickEvent e) {
		// Only these three keys are checked; any other item click is left as it is.
		if (StringUtils.equals(REGISTER, e.getItemKey()) || StringUtils.equals(COMPANYAUTH, e.getItemKey())
				|| StringUtils.equals(UPLOADSEAL, e.getItemKey())) {
			// isPer starts false and is assigned by exactly one branch below, because an item key
			// can equal at most one of the three constants.
			boolean isPer = false;
			if (StringUtils.equals(REGISTER, e.getItemKey())) {
				isPer = PermissionServiceHelper.checkPermission(Long.valueOf(RequestContext.get().getUserId()),
						APPID, ENTITYNAME, REGISTER_PERITEMID);
				if (!isPer) {
					// The message is loaded through ResManager by key, with the Chinese text as
					// the default.
					getView().showErrorNotification(ResManager.loadKDString(
							"无\"签约主体\"的\"企业注册\"权限，请联系管理员。", "SccCompanyauthListPlugin_0", "bd-pbd-formplugin"));
				}
			}
			if (StringUtils.equals(COMPANYAUTH, e.getItemKey())) {
				isPer = PermissionServiceHelper.checkPermission(Long.valueOf(RequestContext.get().getUserId()),
						APPID, ENTITYNAME, COMPANYAUTH_PERITEMID);
				if (!isPer) {
					getView().showErrorNotification(ResManager.loadKDString(
							"无\"签约主体\"的\"企业认证\"权限，请联系管理员。", "SccCompanyauthListPlugin_1", "bd-pbd-formplugin"));
				}
			}
			if (StringUtils.equals(UPLOADSEAL, e.getItemKey())) {
				isPer = PermissionServiceHelper.checkPermission(Long.valueOf(RequestContext.get().getUserId()),
						APPID, ENTITYNAME, UPLOADSEAL_PERITEMID);
				if (!isPer) {
					getView().showErrorNotification(ResManager.loadKDString(
							"无\"签约主体\"的\"上传签章\"权限，请联系管理员。", "SccCompanyauthListPlugin_2", "bd-pbd-formplugin"));
				}
			}
			// On denial the click is cancelled after the notification. For example, a user without
			// the upload-seal item sees message _2, and the click does not go on.
			if (!isPer) {
				e.setCancel(true);
			}
		}
	}
}
