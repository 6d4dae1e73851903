// Stand-in of the host platform, written from the plug-ins' calls: one column of a report's filter panel.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterColumn {
    private final String fieldName;
    private final List<Object> defaultValues = new ArrayList<>();

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** The live list of default values. */
    public List<Object> getDefaultValues() {
        return defaultValues;
    }
}
