// Stand-in of the host platform: the permission items granted to users, stored by the host or a test.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/** Stands in for the platform's role setup; PermissionServiceHelper answers from it. */
public class PermissionGrants {
    /** The permission item "new" (add a record), asked for by hasNewPermission. */
    public static final String NEW_ITEM = "new";

    private static final List<Object[]> GRANTS = new ArrayList<>();
    private static final Set<Long> ALL_ORG_USERS = new HashSet<>();

    /** Grants a permission item on an entity of an app in one org, or in every org when orgId is 0. */
    public static synchronized void grant(long userId, long orgId, String appId, String entity, String permItem) {
        GRANTS.add(new Object[]{userId, orgId, appId, entity, permItem});
    }

    /** Gives the user permission in all orgs (HasPermOrgResult.hasAllOrgPerm). */
    public static synchronized void grantAllOrgs(long userId) {
        ALL_ORG_USERS.add(userId);
    }

    public static synchronized void clear() {
        GRANTS.clear();
        ALL_ORG_USERS.clear();
    }

    /** Whether the item is granted in that org; orgId null means in any org. */
    static synchronized boolean has(long userId, Long orgId, String appId, String entity, String permItem) {
        for (Object[] g : GRANTS) {
            if ((Long) g[0] == userId && Objects.equals(g[2], appId) && Objects.equals(g[3], entity) && Objects.equals(g[4], permItem)
                    && (orgId == null || (Long) g[1] == 0L || ((Long) g[1]).longValue() == orgId)) {
                return true;
            }
        }
        return false;
    }

    /** The orgs named in the user's grants (org 0 left out). */
    static synchronized Set<Long> orgsOf(long userId) {
        Set<Long> orgs = new LinkedHashSet<>();
        for (Object[] g : GRANTS) {
            if ((Long) g[0] == userId && (Long) g[1] != 0L) {
                orgs.add((Long) g[1]);
            }
        }
        return orgs;
    }

    static synchronized boolean hasAllOrgs(long userId) {
        return ALL_ORG_USERS.contains(userId);
    }
}
