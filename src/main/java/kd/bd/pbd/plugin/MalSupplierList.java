/*
 * List of suppliers admitted to the mall. setFilter shows only suppliers with mall status B, C or
 * D, narrowed to the scopes and classes found on the current user's pur_bizperson records. After a
 * successful import operation the list opens bd_malsupinvite as a modal form, and it refreshes
 * when that form closes. Clicking a supplier name opens its srm_supplierinfo record if one exists,
 * and otherwise the bd_supplier record. Either form opens read-only in a new main tab.
 */
package kd.bd.pbd.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.pbd.BillFormUtil;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 商城供应商列表
 */
public class MalSupplierList extends StandardTreeListPlugin {

	@Override
	public void initTreeToolbar(EventObject e) {
		// super is not called; this method only hides these three buttons.
		getView().setVisible(Boolean.FALSE, new String[]{"btnnew", "btnedit", "btndel"});
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		List<QFilter> qFilters = e.getQFilters();
		// 入驻供应商
		qFilters.add(new QFilter("mallstatus", "in", new String[]{"B", "C", "D"}));
		// 获取供应商生效业务范围
		String selectFields = "billcreator,supclass.fbasedataid.id supclass,supscope.fbasedataid.id supscope";
		DynamicObjectCollection bizpersons = QueryServiceHelper.query("pur_bizperson", selectFields,
				new QFilter[]{new QFilter("user", "=", Long.parseLong(RequestContext.get().getUserId()))});
		Set<Long> supclasses = new HashSet<Long>(16);
		Set<Long> supscopes = new HashSet<Long>(16);
		for (DynamicObject bizperson : bizpersons) {
			String supclass = bizperson.getString("supclass");
			// An id of "0" is skipped, so rows without a class or scope add nothing.
			if (!"0".equals(supclass)) {
				supclasses.add(Long.valueOf(supclass));
			}
			String supscope = bizperson.getString("supscope");
			if (!"0".equals(supscope)) {
				supscopes.add(Long.valueOf(supscope));
			}
		}
		// 按业务员的供应商范围和供应商分类过滤
		if (supscopes.size() > 0) {
			qFilters.add(new QFilter("id", "in", supscopes));
		}
		if (supclasses.size() > 0) {
			qFilters.add(new QFilter("group", "in", supclasses));
		}
	}

	/**
	 * paramMap is passed empty. The close callback id matches the case handled in closedCallBack.
	 */
	private void openDealPage(String pageKey) {
		Map<String, Object> paramMap = new HashMap<>(16);

		this.getView().showForm(BillFormUtil.assembleShowDynamicFormParam(pageKey,
				paramMap, new CloseCallBack(this, "bd_malsupinvite"), ShowType.Modal));
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		closedCallBackEvent.getReturnData();
		switch (actionId) {
			// The refresh shows any mall status changes made by the invite form.
			case "bd_malsupinvite":
				// 刷新当前页面数据
				getView().invokeOperation("refresh");
				break;
		}
	}

	/**
	 * 点击供应商名称打开供应商详情
	 */
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		String fieldName = args.getHyperLinkClickEvent().getFieldName();
		// The default hyperlink handling is cancelled only for the name column; other columns
		// behave as usual.
		if (StringUtils.equals("name", fieldName)) {
			args.setCancel(true);
			// 获取供应商主列表
			BillList list = getView().getControl("billlistap");
			// 当前选中行Id
			Object supplierId = list.getCurrentSelectedRowInfo().getPrimaryKeyValue();
			// 供应商展示
			BillShowParameter showParameter = new BillShowParameter();
			DynamicObject regSupInfo = null;
			// With no selected row, supplierId is null. The lookup is skipped, and bd_supplier
			// opens without a primary key.
			if (supplierId != null) {
				regSupInfo = QueryServiceHelper.queryOne("srm_supplierinfo", "id",
						new QFilter[] {new QFilter("supplier", "=",
								Long.parseLong(supplierId.toString()))});
			}
			if (regSupInfo == null) {
				showParameter.setFormId("bd_supplier");
				if (supplierId != null) {
					showParameter.setPkId(Long.parseLong(supplierId.toString()));
				}
			} else {
				showParameter.setFormId("srm_supplierinfo");
				showParameter.setPkId(regSupInfo.getLong("id"));
			}
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			showParameter.setStatus(OperationStatus.VIEW);
			getView().showForm(showParameter);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		OperationResult result = args.getOperationResult();
		// Only a successful operation whose key is import opens the invite dialog; every other key
		// is ignored.
		if (null != result && result.isSuccess()) {
			AbstractOperate formOperate = (AbstractOperate) args.getSource();
			String key = formOperate.getOperateKey();
			switch (key) {
				case "import":
					// 邀请供应商入驻
					openDealPage("bd_malsupinvite");
					break;
				default:
					break;
			}
		}
	}
}
