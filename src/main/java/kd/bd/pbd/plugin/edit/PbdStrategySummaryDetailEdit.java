/*
 * Fills a summary detail form from the parameters it was opened with. It copies category, material
 * and type into the model, then tries to embed three related bills: a central purchase list, a
 * purchase strategy and a sourcing strategy. Each is shown read-only in its own container.
 * loadBillInfo either shows the bill in that container or hides the container, so each of the
 * three panels ends up either filled or hidden.
 */
package kd.bd.pbd.plugin.edit;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PbdStrategySummaryDetailEdit extends AbstractFormPlugin {

	@Override
	public void initialize() {
		super.initialize();
	}

	@Override
	public void registerListener(EventObject e) {

	}

	@Override
	public void afterCreateNewData(EventObject e) {
		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		// Each id may be absent from the parameters, in which case it is null and the matching
		// panel is hidden.
		Object centrallistid = customParams.get("centrallistid");
		Object purstrategyid = customParams.get("purstrategyid");
		Object srcstrategyid = customParams.get("srcstrategyid");

		Object category = customParams.get("category");
		Object material = customParams.get("material");
		Object type = customParams.get("type");

		IDataModel model = getView().getModel();
		model.setValue("category", category);
		model.setValue("material", material);
		model.setValue("type", type);

		this.loadBillInfo("bd_centralpurchaselist", "bd_centrallist_layout", "centrallistap", centrallistid);
		this.loadBillInfo("bd_purstrategy", "bd_purstrategy_layout", "purstrategyap", purstrategyid);
		this.loadBillInfo("bd_srcstrategy", "bd_srcstrategy_layout", "srcstrategyap", srcstrategyid);
	}

	/**
	 * formId is the entity used to load the bill, layoutFormId the layout form shown, and
	 * targetContainer the panel it goes into or that is hidden.
	 */
	private void loadBillInfo(String formId, String layoutFormId, String targetContainer, Object pkValue) {
		// A bill is shown only when its id is non-null, the record loads, and its status is "C".
		// For example, an id whose bill has any other status falls through to the setVisible call,
		// so that container is hidden rather than left empty.
		if (pkValue != null) {
			DynamicObject info = BusinessDataServiceHelper.loadSingleFromCache(pkValue, formId);
			if (info != null) {
				String status = info.getString("status");
				if (StringUtils.equals(status, "C")) {

					BillShowParameter parameter = new BillShowParameter();
					parameter.setPkId(pkValue);
					parameter.setFormId(layoutFormId);
					parameter.getOpenStyle().setTargetKey(targetContainer);
					parameter.getOpenStyle().setShowType(ShowType.InContainer);
					parameter.setStatus(OperationStatus.VIEW);
					parameter.setHasRight(true);

					getView().showForm(parameter);
					return;
				}
			}
		}

		this.getView().setVisible(false, new String[] { targetContainer });
	}
}
