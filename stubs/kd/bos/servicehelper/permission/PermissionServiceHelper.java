// Stand-in of the host platform, written from the plug-ins' calls: permission checks.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

/** Answered from the grants stored in PermissionGrants and the user's perm_userperm records in the store. */
public class PermissionServiceHelper {
    /** Whether the user has the item on the entity in some org. */
    public static boolean checkPermission(Long userId, String appId, String entity, String permItem) {
        return userId != null && PermissionGrants.has(userId, null, appId, entity, permItem);
    }

    /** 1 when the user has the item on the entity in that org, 0 when not. */
    public static int checkPermission(long userId, long orgId, String appId, String entity, String permItem) {
        return PermissionGrants.has(userId, orgId, appId, entity, permItem) ? 1 : 0;
    }

    /** Whether the user may add records of the entity (the item PermissionGrants.NEW_ITEM). */
    public static boolean hasNewPermission(long userId, String appId, String entity) {
        return checkPermission(userId, appId, entity, PermissionGrants.NEW_ITEM);
    }

    public static HasPermOrgResult getUserHasPermOrgs(long userId) {
        return new HasPermOrgResult(getUserOrgs(userId), PermissionGrants.hasAllOrgs(userId));
    }

    /** The orgs of the user's perm_userperm records, then those of the user's grants. */
    public static List<Long> getUserOrgs(long userId) {
        Set<Long> orgs = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("perm_userperm", "org", new QFilter[]{new QFilter("user", "=", userId)})) {
            long org = row.getLong("org");
            if (org != 0L) {
                orgs.add(org);
            }
        }
        orgs.addAll(PermissionGrants.orgsOf(userId));
        return new ArrayList<>(orgs);
    }
}
