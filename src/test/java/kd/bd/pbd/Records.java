package kd.bd.pbd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;

/** Test data: stores records in the stand-in's store. */
public final class Records {
    private Records() {
    }

    /** Stores a record of the entity with the given field values (key, value, key, value...). */
    public static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        // keyValues must come in pairs with String keys. An odd count throws
        // ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        DataStore.save(obj);
        return obj;
    }

    /** A fresh copy of a stored record, or null. */
    public static DynamicObject load(String entity, Object pk) {
        return DataStore.get(entity, pk);
    }

    public static long id(DynamicObject obj) {
        // This assumes a Long pk; any other pk type throws ClassCastException.
        return (Long) obj.getPkValue();
    }
}
