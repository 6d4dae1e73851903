// Stand-in of the host platform, written from the plug-ins' calls: an entry, a sub-entry or a
// multi-valued reference (rows holding "fbasedataid").
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicCollectionProperty extends DynamicProperty {
    private final DynamicObjectType itemType;
    private final String baseEntityId;

    public DynamicCollectionProperty(String name, DynamicObjectType itemType, String baseEntityId, boolean required) {
        super(name, DynamicObjectCollection.class, required);
        this.itemType = itemType;
        this.baseEntityId = baseEntityId;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    /** The referenced entity of a multi-valued reference, null for an entry. */
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public boolean isEntry() {
        return baseEntityId == null;
    }
}
