// Stand-in of the host platform, written from the plug-ins' calls: the type of a data entity or row.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, DynamicProperty> byName = new HashMap<>();
    private DynamicObjectType parent;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return byName.get(name);
    }

    public void registerProperty(DynamicProperty property) {
        if (byName.put(property.getName(), property) == null) {
            properties.add(property);
        } else {
            properties.replaceAll(p -> p.getName().equals(property.getName()) ? property : p);
        }
        if (property instanceof DynamicCollectionProperty) {
            ((DynamicCollectionProperty) property).getItemType().parent = this;
        }
    }

    /** The type holding this entry type, null for a main type. */
    public DynamicObjectType getParent() {
        return parent;
    }

    /** Finds an entry or sub-entry type by its key, at any depth. */
    public DynamicCollectionProperty findEntry(String key) {
        for (DynamicProperty p : byName.values()) {
            if (p instanceof DynamicCollectionProperty && ((DynamicCollectionProperty) p).isEntry()) {
                if (p.getName().equals(key)) {
                    return (DynamicCollectionProperty) p;
                }
                DynamicCollectionProperty sub = ((DynamicCollectionProperty) p).getItemType().findEntry(key);
                if (sub != null) {
                    return sub;
                }
            }
        }
        return null;
    }

    /** The text-keyed types (roles, apps) have a String primary key, the others a long one. */
    public boolean isTextPk() {
        DynamicProperty pk = byName.get("id");
        return pk != null && pk.getPropertyType() == String.class;
    }
}
