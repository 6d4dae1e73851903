// Stand-in of the host platform, written from the plug-ins' calls: a grid where the user builds a filter condition.
// The condition is over an entity's columns.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control {
    private final FilterGridState filterGridState = new FilterGridState();
    private final List<Object> fieldColumns = new ArrayList<>();
    private final List<String> filterFieldKeys = new ArrayList<>();
    private String entityNumber;

    public FilterGrid(String key) {
        super(key);
    }

    /** Shows the condition, as when the user edits it. */
    public void SetValue(FilterCondition condition) {
        filterGridState.filterCondition = condition;
    }

    public FilterGridState getFilterGridState() {
        return filterGridState;
    }

    public List<Object> getFieldColumns() {
        return fieldColumns;
    }

    public void setFilterColumns(List<Map<String, Object>> columns) {
        fieldColumns.clear();
        fieldColumns.addAll(columns);
    }

    public List<String> getFilterFieldKeys() {
        return filterFieldKeys;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /** What the grid holds now. */
    public static class FilterGridState {
        private FilterCondition filterCondition = new FilterCondition();

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
