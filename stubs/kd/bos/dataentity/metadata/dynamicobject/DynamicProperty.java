// Stand-in of the host platform, written from the plug-ins' calls: a plain valued property.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final Class<?> propertyType;
    private final boolean required;

    public DynamicProperty(String name, Class<?> propertyType, boolean required) {
        this.name = name;
        this.propertyType = propertyType;
        this.required = required;
    }

    @Override
    public String getName() {
        return name;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public boolean isRequired() {
        return required;
    }

    public Object getDefaultValue() {
        if (propertyType == Boolean.class) {
            return Boolean.FALSE;
        }
        if (propertyType == Integer.class) {
            return 0;
        }
        if (propertyType == Long.class) {
            return 0L;
        }
        if (propertyType == java.math.BigDecimal.class) {
            return java.math.BigDecimal.ZERO;
        }
        if (propertyType == String.class) {
            return "";
        }
        return null;
    }

    @Override
    public Object getValue(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(name);
    }

    public void setValue(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(name, value);
    }
}
