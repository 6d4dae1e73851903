// Stand-in of the host platform, written from the plug-ins' calls: the condition a filter grid holds.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/** A list of SimpleFilterRow; it round-trips through SerializationUtils. */
public class FilterCondition {
    private final List<Object> filterRow = new ArrayList<>();

    /** The live list of rows (SimpleFilterRow; maps with the same keys are read too). */
    public List<Object> getFilterRow() {
        return filterRow;
    }

    /** Used when reading JSON, so the rows come back as SimpleFilterRow. */
    public void setFilterRow(List<SimpleFilterRow> rows) {
        filterRow.clear();
        filterRow.addAll(rows);
    }

    public FilterCondition addRow(SimpleFilterRow row) {
        filterRow.add(row);
        return this;
    }
}
