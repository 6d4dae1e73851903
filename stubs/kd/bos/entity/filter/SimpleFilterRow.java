// Stand-in of the host platform, written from the plug-ins' calls: one row of a filter condition.
package kd.bos.entity.filter;

/** E.g. org = 100, or category in [1, 2]. Its logic ("and"/"or") joins it to the rows before it. */
public class SimpleFilterRow {
    private String fieldName;
    private String compareType;
    private Object value;
    private String logic = "and";

    public SimpleFilterRow() {
    }

    /** compareType is a QFilter operator: =, !=, >, <, like, in, not in, ... */
    public SimpleFilterRow(String fieldName, String compareType, Object value) {
        this.fieldName = fieldName;
        this.compareType = compareType;
        this.value = value;
    }

    public SimpleFilterRow(String logic, String fieldName, String compareType, Object value) {
        this(fieldName, compareType, value);
        this.logic = logic;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }
}
