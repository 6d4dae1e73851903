/*
 * Edit form logic for a strategy record that keeps each entry row's filter condition in two
 * fields: condition_tag holds the serialized FilterCondition JSON, and expres holds the QFilter
 * text built from it against the bd_condition_param metadata. Clicking expres opens a condition
 * selector seeded with condition_tag. Its close callback writes both fields back, and loading the
 * record rebuilds expres from condition_tag. Clearing expres also clears condition_tag.
 * Separately, the allocate operation re-reads the saved record and opens an allocation form only
 * for records whose status is "C" and whose enable flag is "1".
 */
package kd.bd.pbd.plugin.edit;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PbdStrategySchEditPlugin extends PbdBaseDataTrimBlankEditPlugIn {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		// Without this registration, clicks on expres would not reach click(), so the condition
		// selector could not be opened from the field.
		this.addClickListeners(new String[] { "expres" });
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);

		String propertyName = e.getProperty().getName();
		ChangeData[] changedData = e.getChangeSet();
		// Each change in the set carries its own row index, so clearing expres on several entry
		// rows at once clears condition_tag on each of those rows.
		for (ChangeData changedDatum : changedData) {
			int rowIndex = changedDatum.getRowIndex();
			switch (propertyName) {
				case "expres":
					Object newValue = changedDatum.getNewValue();
					// Clearing the text also drops the stored JSON, so the pair stays consistent
					// and afterLoadData will not rebuild an expres the user removed.
					if (StringUtils.isBlank(newValue)) {
						this.getModel().setValue("condition_tag", "", rowIndex);
					}
					break;
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {

		super.beforeDoOperation(args);
		AbstractOperate source = (AbstractOperate) args.getSource();
		String operateKey = source.getOperateKey();

		switch (operateKey) {

			case "allocate":
				DynamicObject dataEntity = this.getModel().getDataEntity(true);
				long billId = dataEntity.getLong("id");
				String entity = this.getModel().getDataEntity(true).getDataEntityType().getName();
				// Status and enable are read back from the database by id rather than from the
				// form model, so the check uses the saved record; when no row matches, schema is
				// null, both values stay null and the error is shown.
				DynamicObject schema = QueryServiceHelper.queryOne(entity, "createorg,id,status,enable",
						new QFilter[] { new QFilter("id", "=", billId) });
				String status = schema != null ? schema.getString("status") : null;
				String enable = schema != null ? schema.getString("enable") : null;
				// For example, status "C" with enable "1" opens the allocation form, while status
				// "C" with enable "0", or any other status, shows the notification instead.
				if ("C".equals(status) && "1".equals(enable)) {
					if (schema != null) {
						FormShowParameter showParameter = new FormShowParameter();
						// The allocation form receives the creating org, the record id and the
						// entity name, so it can work on this record whatever entity this plugin
						// is attached to.
						showParameter.getCustomParams().put("createOrg", schema.getLong("createorg"));
						showParameter.getCustomParams().put("billId", billId);
						showParameter.getCustomParams().put("entity", entity);
						showParameter.setFormId("bd_strategy_allocate");
						showParameter.getOpenStyle().setShowType(ShowType.Modal);
						getView().showForm(showParameter);
					}
				} else {
					this.getView().showErrorNotification(ResManager.loadKDString("只允许选择已审核且可用的数据。",
							"PbdStrategySchEditPlugin_0", "bd-pbd-formplugin", new Object[0]));
					break;
				}
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);

		Control ctlSource = (Control) evt.getSource();
		String fieldKey = ctlSource.getKey();

		if ("expres".equalsIgnoreCase(fieldKey)) {

			// The selector works on the focused row of entryentity, and that row's stored JSON is
			// passed in so the previous condition can be shown again.
			int currentIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
			DynamicObject row = this.getModel().getEntryRowEntity("entryentity", currentIndex);

			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId("bd_condition_selector");
			showParameter.getCustomParams().put("filterExpres", row.getString("condition_tag"));
			// The action id "fillfilterexpre" is what closedCallBack matches to apply the
			// selector's result.
			showParameter.setCloseCallBack(new CloseCallBack(this, "fillfilterexpre"));
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
			getView().showForm(showParameter);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		switch (actionId) {
			case "fillfilterexpre":
				Map<String, String> returnData = (Map) closedCallBackEvent.getReturnData();
				// With no return data, both fields are left as they were.
				if (returnData == null) {
					return;
				}

				String filterExpres = returnData.get("filterExpres");
				if (StringUtils.isNotBlank(filterExpres)) {

					// The JSON is deserialized into a FilterCondition and built against the
					// bd_condition_param entity type, and the resulting QFilter's text becomes the
					// displayed expression.
					MainEntityType entityType = EntityMetadataCache.getDataEntityType("bd_condition_param");
					FilterCondition condition = SerializationUtils.fromJsonString(filterExpres,
							FilterCondition.class);
					FilterBuilder filterBuilder = new FilterBuilder(entityType, condition);
					filterBuilder.buildFilter();
					QFilter qFilter = filterBuilder.getQFilter();

					// When the builder yields no QFilter, expres is cleared even though
					// condition_tag still receives the returned JSON.
					if (qFilter != null) {
						String express = filterBuilder.getQFilter().toString();

						this.getView().getModel().setValue("expres", express);

					} else {
						this.getView().getModel().setValue("expres", null);
					}
				} else {
					this.getView().getModel().setValue("expres", null);
				}

				// condition_tag is written even when the returned expression is blank, so
				// confirming an empty selection clears the stored condition as well as expres.
				this.getView().getModel().setValue("condition_tag", filterExpres);
		}
	}

	/**
	 * On load, expres is recomputed for every entry row from its condition_tag, so the text always
	 * reflects the stored condition; rows with a blank condition_tag are skipped and keep whatever
	 * expres they loaded with.
	 */
	public void afterLoadData(EventObject e) {
		super.afterLoadData(e);
		DynamicObjectCollection entryentity = this.getModel().getDataEntity(true)
				.getDynamicObjectCollection("entryentity");
		for (DynamicObject row : entryentity) {
			String expre = row.getString("condition_tag");
			if (StringUtils.isBlank(expre)) {
				continue;
			}
			MainEntityType entityType = EntityMetadataCache.getDataEntityType("bd_condition_param");
			FilterCondition condition = SerializationUtils
					.fromJsonString(row.getString("condition_tag"), FilterCondition.class);
			FilterBuilder filterBuilder = new FilterBuilder(entityType, condition);
			filterBuilder.buildFilter();
			QFilter qFilter = filterBuilder.getQFilter();

			if (qFilter != null) {
				// The value is written on the row object directly rather than through
				// getModel().setValue.
				row.set("expres", qFilter.toString());
			} else {
				row.set("expres", null);
			}
		}
	}
}
