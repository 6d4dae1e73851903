// Stand-in of the host platform, written from the plug-ins' calls: deletes the records a filter finds.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class DeleteServiceHelper {
    public static int delete(String entity, QFilter[] filters) {
        String name = EntityMetadataCache.getDataEntityType(entity).getName();
        int count = 0;
        for (DynamicObject obj : DataStore.load(name, filters)) {
            if (DataStore.delete(name, obj.getPkValue())) {
                count++;
            }
        }
        return count;
    }
}
