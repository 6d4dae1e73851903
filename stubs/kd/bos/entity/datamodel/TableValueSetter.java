// Stand-in of the host platform, written from the plug-ins' calls: field values of new entry rows, by row index.
package kd.bos.entity.datamodel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class TableValueSetter {
    private final TreeMap<Integer, Map<String, Object>> rows = new TreeMap<>();

    /** The field names are only a hint; set may name any field. */
    public TableValueSetter(String... fields) {
    }

    public void set(String field, Object value, int row) {
        rows.computeIfAbsent(row, r -> new LinkedHashMap<>()).put(field, value);
    }

    /** The number of rows: the highest row index set plus one. */
    public int getCount() {
        return rows.isEmpty() ? 0 : rows.lastKey() + 1;
    }

    /** The values set for the row (empty for a row never set). */
    public Map<String, Object> getValues(int row) {
        return rows.getOrDefault(row, new LinkedHashMap<>());
    }
}
