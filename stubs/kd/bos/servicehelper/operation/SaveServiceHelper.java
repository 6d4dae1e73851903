// Stand-in of the host platform, written from the plug-ins' calls: saves records into the store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {
    public static DynamicObject[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            DataStore.save(obj);
        }
        return objs;
    }

    public static Object[] save(DynamicObjectType type, Object[] objs) {
        for (Object obj : objs) {
            DataStore.save((DynamicObject) obj);
        }
        return objs;
    }
}
