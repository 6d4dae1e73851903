/*
 * Backs a dialog that lists suppliers in an entry grid and formally admits them to the mall.
 * registerListener limits the supplier picker to suppliers created by orgs the user has permission
 * on, and hides suppliers already in the grid. Clicking confirm checks the grid and then asks the
 * user to confirm; confirmCallBack then runs confirm. confirm creates one pmm_supplieraudit record
 * per supplier row through the save operation. Only if that save succeeds does it mark the
 * matching bd_malsupplier records with mall status B and the current date, then close the view.
 */
package kd.bd.pbd.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 正式入住商城
 */
public class MalSupInvitePlugin extends AbstractFormPlugin {

	/**
	 * Toolbar item key handled in beforeItemClick.
	 */
	private static final String KEY_CONFIRM = "confirm";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Without this listener, beforeItemClick would not receive clicks on toolbarap items.
		this.addItemClickListeners("toolbarap");
		// 为供应商字段设置过滤条件，已添加过的不再显示
		BasedataEdit supplierEdit = getView().getControl("number");
		// The set is filled once here, from the rows present when listeners are registered. The
		// picker listener below reads this same set every time it opens.
		Set<Long> supplierIds = new HashSet<>();
		// 参数获取
		DynamicObjectCollection entryentityCol = this.getModel().getEntryEntity("entryentity");
		entryentityCol.forEach(entry -> {
			// number.id is the id of the supplier picked in that row.
			supplierIds.add(entry.getLong("number.id"));
		});
		/**
		 * 字段过滤
		 */
		supplierEdit.addBeforeF7SelectListener(new BeforeF7SelectListener() {
			@Override
			public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
				// Two filters are added each time the picker opens: the creating org must be in
				// the user's permitted orgs, and suppliers already in the grid are left out.
				ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent
						.getFormShowParameter();
				// 创建组织
				formShowParameter.getListFilterParameter().getQFilters().add(
						new QFilter("createorg", "in", getUserHasAllPurPermissionOrgs()));
				// 供应商
				formShowParameter.getListFilterParameter().getQFilters()
						.add(new QFilter("id", "not in", supplierIds));
			}
		});
	}

	/**
	 * 查询当前登录用户有权限的组织
	 */
	public static List<Long> getUserHasAllPurPermissionOrgs() {// 查询当前用户具备的组织权限
		// When the user has permission on every org, no id restriction is built. Otherwise the
		// query is limited to the permitted org ids. Rows come back ordered by number, and column
		// 0 is the org id.
		HasPermOrgResult hasPermOrgResult = PermissionServiceHelper
				.getUserHasPermOrgs(Long.parseLong(RequestContext.get().getUserId()));
		QFilter qFilter = null;
		if (!hasPermOrgResult.hasAllOrgPerm()) {
			qFilter = new QFilter("id", "in", hasPermOrgResult.getHasPermOrgs());
		}
		List<Long> purOrgs = new ArrayList<>();
		// try-with-resources closes the DataSet once it has been read.
		try (DataSet dataSet = QueryServiceHelper.queryDataSet("orgUtil", "bos_org", "id",
				new QFilter[] { qFilter }, "number");) {
			dataSet.forEach(row -> purOrgs.add(row.getLong(0)));
		}
		return purOrgs;
	}

	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		super.beforeItemClick(evt);
		String key = evt.getItemKey();
		switch (key) {
			case KEY_CONFIRM:
				// 在确认前，判断供应商字段必填
				DynamicObjectCollection collection = this.getModel().getEntryEntity("entryentity");
				// 检验
				if (collection.isEmpty() || collection.get(0).get("number") == null) {
					// Only the first row is checked. A grid whose first row has a supplier passes
					// even if later rows are empty, because confirm drops empty rows itself.
					this.getView().showErrorNotification(
							ResManager.loadKDString("请至少选择一个供应商", "MalSupInvitePlugin_0",
									"bd-pbd-formplugin", new Object[0]));
					// Cancelling stops any further handling of this click.
					evt.setCancel(true);
				} else {
					// Admission runs only later, in confirmCallBack, which is matched on the
					// confirmActionId callback id.
					this.getView().showConfirm(
							ResManager.loadKDString("是否将当前所选供应商正式入驻到商城?",
									"MalSupInvitePlugin_1", "bd-pbd-formplugin", new Object[0]),
							MessageBoxOptions.OKCancel, new ConfirmCallBackListener("confirmActionId"));
				}
				break;
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
	}

	/**
	 * 确认到商城
	 */
	public void confirm() {
		DynamicObjectCollection collection = this.getModel().getEntryEntity("entryentity");
		List<DynamicObject> saveAuditS = new ArrayList<>();
		// 剔除空行
		Iterator<DynamicObject> iterator = collection.iterator();
		// Empty rows are removed from the model collection itself through the iterator. The loops
		// below can therefore call getDynamicObject("number") without null checks.
		while (iterator.hasNext()) {
			if (Objects.isNull(iterator.next().getDynamicObject("number"))) {
				iterator.remove();
			}
		}
		// 创建入驻申请单
		for (DynamicObject obj : collection) {
			// One audit record is built per remaining row, linked to that row's supplier and its
			// bizpartner.
			DynamicObject supplieraudit = BusinessDataServiceHelper.newDynamicObject("pmm_supplieraudit");
			supplieraudit.set("supplier", obj.getDynamicObject("number"));
			supplieraudit.set("biztype", "1");
			supplieraudit.set("bizpartner", obj.getDynamicObject("number").get("bizpartner"));
			// A supplier with no creating org (id 0) gets org 0; otherwise the record takes the
			// supplier's creating org id.
			if (0L == obj.getDynamicObject("number").getLong("createorg.id")) {
				supplieraudit.set("org", 0);
			} else {
				supplieraudit.set("org", obj.getDynamicObject("number").getLong("createorg.id"));
			}
			supplieraudit.set("creator", RequestContext.get().getUserId());
			supplieraudit.set("createtime", TimeServiceHelper.now());
			supplieraudit.set("modifier", null);
			supplieraudit.set("modifytime", null);
			// Confirmer, auditor and their dates are filled with the current user and now at
			// creation, together with the fixed billstatus and cfmstatus codes below.
			supplieraudit.set("cfm", RequestContext.get().getUserId());
			supplieraudit.set("cfmdate", TimeServiceHelper.now());
			supplieraudit.set("auditor", RequestContext.get().getUserId());
			supplieraudit.set("auditdate", TimeServiceHelper.now());
			supplieraudit.set("billdate", TimeServiceHelper.now());

			supplieraudit.set("reason", ResManager.loadKDString("采购方主动邀请供应商入驻",
					"MalSupInvitePlugin_2", "bd-pbd-formplugin", new Object[0]));
			supplieraudit.set("origin", "2");
			supplieraudit.set("billstatus", "C");
			supplieraudit.set("cfmstatus", "B");
			supplieraudit.set("suggestion", ResManager.loadKDString("同意",
					"MalSupInvitePlugin_3", "bd-pbd-formplugin", new Object[0]));
			// 保存数据
			saveAuditS.add(supplieraudit);
		}
		// 保存入驻审核单
		OperationResult operationResultSave = OperationServiceHelper.executeOperate("save",
				"pmm_supplieraudit", saveAuditS.toArray(new DynamicObject[0]),
				OperateOption.create());
		// On failure, every error and validation message is joined into the detail text and the
		// method returns. Suppliers stay unchanged and the view stays open.
		if (!operationResultSave.isSuccess()) {
			// 错误提示
			StringBuilder message = new StringBuilder();
			operationResultSave.getAllErrorOrValidateInfo()
					.forEach(row -> message.append(row.getMessage()));
			this.getView().showMessage(ResManager.loadKDString(
					"入驻审批单生成报错了，将停止邀请，解决错误，再发起邀请", "MalSupInvitePlugin_4",
					"bd-pbd-formplugin", new Object[0]), message.toString(), MessageTypes.Default);
			return;
		}
		// 修改供应商注册表
		List<Object> suppIds = new ArrayList<>();
		// The ids come from the same filtered rows that produced the audit records.
		for (DynamicObject temp : collection) {
			suppIds.add(temp.getDynamicObject("number").getPkValue());
		}
		// Suppliers are loaded from bd_malsupplier by the picked ids; an id with no match yields
		// no object and is not updated.
		DynamicObject[] cacheSup = BusinessDataServiceHelper.load("bd_malsupplier",
				"id,malldate,mallstatus", new QFilter[] { new QFilter("id", "in", suppIds) });
		for (DynamicObject supplier : cacheSup) {
			supplier.set("mallstatus", "B");
			supplier.set("malldate", TimeServiceHelper.now());
		}
		// This save goes through SaveServiceHelper directly, while the audit records above went
		// through the save operation.
		SaveServiceHelper.save(cacheSup);
		this.getView().close();
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// confirm runs only for the confirmActionId box, and only when the result compares equal
		// to Yes.
		if ("confirmActionId".equals(callBackId) && messageBoxClosedEvent.getResult()
				.compareTo(MessageBoxResult.Yes) == 0) {
			confirm();
		}
	}
}
