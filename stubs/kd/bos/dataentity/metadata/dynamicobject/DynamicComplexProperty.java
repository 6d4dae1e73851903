// Stand-in of the host platform, written from the plug-ins' calls: a reference (basedata) property.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;

public class DynamicComplexProperty extends DynamicProperty {
    private final String baseEntityId;

    public DynamicComplexProperty(String name, String baseEntityId, boolean required) {
        super(name, DynamicObject.class, required);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public DynamicObjectType getComplexType() {
        return EntityMetadataCache.getDataEntityType(baseEntityId);
    }
}
