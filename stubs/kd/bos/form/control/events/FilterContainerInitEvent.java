// Stand-in of the host platform, written from the plug-ins' calls: a report's filter panel is set up.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient Map<String, FilterColumn> filterColumns;

    /** The columns are the form's own (live) map; a column is made on first request. */
    public FilterContainerInitEvent(Object source, Map<String, FilterColumn> filterColumns) {
        super(source);
        this.filterColumns = filterColumns;
    }

    public FilterColumn getFilterColumn(String fieldName) {
        return filterColumns.computeIfAbsent(fieldName, FilterColumn::new);
    }
}
