/*
 * Dialog plugin that lets the user edit a filter condition over the fields of bd_condition_param
 * and hands it back as JSON. On new data it builds the grid's columns, then loads any condition
 * passed in the filterExpres custom parameter. On confirm it serializes the grid's current
 * condition and returns it to the parent form under the same filterExpres key, so the caller can
 * pass it back in to reopen it.
 */
package kd.bd.pbd.plugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.treebuilder.FilterFieldBuildOption;
import kd.bos.metadata.treebuilder.FormTreeBuilder;

public class PbdConditionSeletorEditPlugin extends AbstractFormPlugin {

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate fo = (AbstractOperate)args.getSource();
        final String operateKey = fo.getOperateKey();

        switch(operateKey){
            // Other operation keys pass through without returning data.
            case "confirm":
                FilterGrid filterGrid = this.getControl("filtergrid");
                FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
                FilterCondition filterCondition = filterGridState.getFilterCondition();
                String filterExpres = SerializationUtils.toJsonString(filterCondition);
                Map<String, String> returnMap = new HashMap<>();
                returnMap.put("filterExpres", filterExpres);
                this.getView().returnDataToParent(returnMap);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Columns are set up first because setFilterGrid clears the condition rows; loading the
        // saved condition afterwards keeps it from being wiped.
        setFilterGrid("bd_condition_param");
        Object customParam = this.getView().getFormShowParameter().getCustomParam("filterExpres");
        // The custom parameter must be a String or absent; null and blank values leave the grid
        // empty.
        String formula = (String)customParam;
        setFilterGridvalue(formula);
    }

    private void setFilterGridvalue(final String formula) {
        FilterCondition filterCondition = null;
        if (!StringUtils.isBlank(formula)) {
            filterCondition = SerializationUtils.fromJsonString(formula, FilterCondition.class);
        }
        if (filterCondition != null) {
            final FilterGrid filterGrid = this.getView().getControl("filtergrid");
            filterGrid.SetValue(filterCondition);
        }
    }

    private void setFilterGrid(final String entityNumber) {
        if (StringUtils.isNotBlank(entityNumber)) {
            final MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
            final FilterFieldBuildOption option = new FilterFieldBuildOption();
            final List<Map<String, Object>> cols = FormTreeBuilder.buildFilterColumns(entityType, option);
            final FilterGrid filterGrid = this.getView().getControl("filtergrid");
            // Old rows and columns are cleared before the new entity and columns are applied, and
            // updateView then sends the rebuilt grid to the client.
            this.clearFilterGrid();
            filterGrid.setEntityNumber(entityNumber);
            filterGrid.setFilterColumns(cols);
            this.getView().updateView("filtergrid");
        }
    }

    private void clearFilterGrid() {
        final FilterGrid filterGrid = this.getView().getControl("filtergrid");
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        FilterCondition condition = filterGridState.getFilterCondition();
        // Rows are removed from the grid's own condition object, that object is pushed back, and
        // then the field column and key lists are emptied.
        condition.getFilterRow().clear();
        filterGrid.SetValue(condition);
        filterGrid.getFieldColumns().clear();
        filterGrid.getFilterFieldKeys().clear();
    }
}
