/*
 * Fills two entry grids on a supplier grade form before binding, using the record's creating org
 * and supplier. Current grades come from queryGrade and go into "entry". History grades come from
 * queryHistoryGrade, are sorted, and go into "entryold". Both fill methods clear the grid, then
 * build every row in one TableValueSetter and create them with a single batchCreateNewEntryRow
 * call between beginInit and endInit. Row seq numbers are the 1-based position in the source list.
 */
package kd.bd.pbd.plugin.edit;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bd.pbd.SupplierGradeModel;
import kd.bd.pbd.mservice.PbdSupplierGradeServiceImp;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.logging.BizLog;
import kd.bos.orm.util.CollectionUtils;

public class PbdSupGradeEdit extends AbstractBasePlugIn {
	/**
	 * Each plugin instance holds its own service object, used by both queries and by the history
	 * field mapping.
	 */
	PbdSupplierGradeServiceImp supplierGradeService = new PbdSupplierGradeServiceImp();

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		DynamicObject dataEntity = getModel().getDataEntity();

		Long orgid = dataEntity.getLong("createorg.id");
		Long bdsupplierid = dataEntity.getLong("bdsupplier.id");

		DynamicObjectCollection dynamicObjects = supplierGradeService.queryGrade(orgid, bdsupplierid,
				getModel().getDataEntityType().getName());

		// When no current grades are returned, initEntry is not called, so the "entry" grid is not
		// cleared or rebuilt.
		if (!CollectionUtils.isEmpty(dynamicObjects)) {
			initEntry(dynamicObjects, "entry");
		}
		List<SupplierGradeModel> historyGrade = supplierGradeService.queryHistoryGrade(orgid, bdsupplierid);

		// 排序
		if (!CollectionUtils.isEmpty(historyGrade)) {
			// History is sorted newest first by getDateform; rows without a date come last, in
			// their relative order.
			historyGrade.sort((x, y) -> {
				if (Objects.nonNull(y.getDateform()) && Objects.nonNull(x.getDateform())) {
					return y.getDateform().compareTo(x.getDateform());
				}

				// For example, x without a date and y with one gives Boolean.compare(true, false)
				// = 1, placing x after y; two undated rows compare as 0.
				return Boolean.compare(Objects.isNull(x.getDateform()), Objects.isNull(y.getDateform()));
			});

			initHistoryEntry(historyGrade, "entryold");
		}
	}

	/**
	 * Only target properties whose name contains the entry name and that also exist on the source
	 * object are copied. For example, with entryName "entry", a property named "entrygrade"
	 * present on both sides is copied, while "seq" is always filled from the loop index.
	 */
	private void initEntry(DynamicObjectCollection supgradeData, String entryName) {

		getModel().beginInit();
		getModel().deleteEntryData(entryName);

		if (!CollectionUtils.isEmpty(supgradeData)) {
			// 变量承载所有的待添加分录行数据
			TableValueSetter vs = new TableValueSetter(new String[0]);
			DataEntityPropertyCollection properties = getModel().getDataEntity(true)
					.getDynamicObjectCollection(entryName).getDynamicObjectType().getProperties();
			List<String> props = properties.stream().map(x -> x.getName()).collect(Collectors.toList());

			for (int i = 0; i < supgradeData.size(); i++) {
				DynamicObject supgrade = supgradeData.get(i);
				List<String> supgradeNames = supgrade.getDataEntityType().getProperties().stream().map(x -> x.getName())
						.collect(Collectors.toList());

				for (String prop : props) {
					if ("seq".equals(prop)) {
						vs.set("seq", i + 1, i);
					} else if (prop.contains(entryName) && supgradeNames.contains(prop)) {
						// 设置供应商等级
						Object value = supgrade.get(prop);

						// Null source values are skipped, so those cells keep the new row's
						// default.
						if (Objects.nonNull(value)) {
							vs.set(prop, value, i);
						}
					}
				}
			}
			((AbstractFormDataModel) getModel()).batchCreateNewEntryRow(entryName, vs);
			getModel().endInit();
		} else {
			BizLog.log(" initEntry gradeData is null");

		}
	}

	/**
	 * Unlike initEntry, the values here come from propMapGradeModel for each target property name,
	 * so the model's mapping decides which grid columns receive data.
	 */
	private void initHistoryEntry(List<SupplierGradeModel> supplierGradeModels, String entryName) {

		getModel().beginInit();
		getModel().deleteEntryData(entryName);

		// 变量承载所有的待添加分录行数据
		TableValueSetter vs = new TableValueSetter(new String[0]);
		DataEntityPropertyCollection properties = getModel().getDataEntity(true)
				.getDynamicObjectCollection(entryName).getDynamicObjectType().getProperties();
		List<String> props = properties.stream().map(x -> x.getName()).collect(Collectors.toList());

		for (int i = 0; i < supplierGradeModels.size(); i++) {
			SupplierGradeModel supplierGradeModel = supplierGradeModels.get(i);
			for (String prop : props) {

				if ("seq".equals(prop)) {
					vs.set("seq", i + 1, i);
				} else {
					// A null result from the mapping leaves that column at its default for this
					// row.
					Object value = supplierGradeService.propMapGradeModel(prop, supplierGradeModel);
					if (Objects.nonNull(value)) {
						vs.set(prop, value, i);
					}
				}
			}
		}
		((AbstractFormDataModel) getModel()).batchCreateNewEntryRow(entryName, vs);
		getModel().endInit();
	}
}
