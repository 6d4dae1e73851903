// Stand-in of the host platform, written from the plug-ins' calls: the root of the org tree in the store.
package kd.bos.servicehelper.org;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {
    /** The stored bos_org with no parent (the lowest id if several), 0 when there is none. */
    public static long getRootOrgId() {
        DynamicObjectCollection roots = QueryServiceHelper.query("bos_org", "id", new QFilter[]{new QFilter("parent.id", "=", 0L)}, "id");
        return roots.isEmpty() ? 0L : roots.get(0).getLong("id");
    }
}
