// Stand-in of the host platform, written from the plug-ins' calls: the filter-grid columns of an entity.
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

public class FormTreeBuilder {
    /** One column per field except id: fieldName, caption (the key) and type (simple name of the value type). */
    public static List<Map<String, Object>> buildFilterColumns(MainEntityType entityType, FilterFieldBuildOption option) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (Object p : entityType.getProperties()) {
            DynamicProperty prop = (DynamicProperty) p;
            if ("id".equals(prop.getName())) {
                continue;
            }
            Map<String, Object> column = new LinkedHashMap<>();
            column.put("fieldName", prop.getName());
            column.put("caption", prop.getName());
            column.put("type", prop.getPropertyType().getSimpleName());
            columns.add(column);
        }
        return columns;
    }
}
