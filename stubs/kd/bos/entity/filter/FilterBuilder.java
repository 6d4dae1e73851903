// Stand-in of the host platform, written from the plug-ins' calls: turns a FilterCondition into a QFilter on an entity.
package kd.bos.entity.filter;

import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/** The rows are joined left to right, each with its logic. */
public class FilterBuilder {
    private final MainEntityType entityType;
    private final FilterCondition condition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.entityType = entityType;
        this.condition = condition;
    }

    public void buildFilter() {
        qFilter = null;
        if (condition == null) {
            return;
        }
        for (Object o : condition.getFilterRow()) {
            SimpleFilterRow row = toRow(o);
            String field = row.getFieldName();
            if (field == null || entityType.getProperty(field.split("\\.")[0]) == null) {
                throw new IllegalArgumentException("Entity " + entityType.getName() + " has no field " + field);
            }
            if (row.getCompareType() == null || row.getCompareType().trim().isEmpty()) {
                throw new IllegalArgumentException("No compare type for field " + field);
            }
            QFilter f = new QFilter(field, row.getCompareType(), row.getValue());
            if (qFilter == null) {
                qFilter = f;
            } else if ("or".equalsIgnoreCase(row.getLogic())) {
                qFilter.or(f);
            } else {
                qFilter.and(f);
            }
        }
    }

    private static SimpleFilterRow toRow(Object o) {
        if (o instanceof SimpleFilterRow) {
            return (SimpleFilterRow) o;
        }
        if (o instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) o;
            Object logic = m.get("logic");
            return new SimpleFilterRow(logic == null ? "and" : logic.toString(), (String) m.get("fieldName"), (String) m.get("compareType"), m.get("value"));
        }
        throw new IllegalArgumentException("Not a filter row: " + o);
    }

    /** The built filter; null when the condition has no rows (or buildFilter was not called). */
    public QFilter getQFilter() {
        return qFilter;
    }
}
