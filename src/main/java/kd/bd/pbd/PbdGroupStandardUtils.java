package kd.bd.pbd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Category (material group) standard helpers: the standard of an entity, the orgs whose groups a use
 * org may see, and a group with its descendants.
 */
public class PbdGroupStandardUtils {

    private static final String STANDARD_ENTITY = "bd_materialgroupstandard";

    /**
     * Id of the category standard configured for the entity (bd_materialgroupstandard.billformid), else
     * of the default standard, else 0.
     */
    public static long getMaterialGroupType(String entityId) {
        // A standard bound to the entity wins; the default standard is only the fallback.
        DynamicObject standard = QueryServiceHelper.queryOne(STANDARD_ENTITY, "id",
                new QFilter[] {new QFilter("billformid", "=", entityId)});
        if (standard == null) {
            standard = QueryServiceHelper.queryOne(STANDARD_ENTITY, "id",
                    new QFilter[] {new QFilter("isdefault", "=", Boolean.TRUE)});
        }
        // 0 means no standard was found, and callers must treat it as none.
        return standard == null ? 0L : standard.getLong("id");
    }

    /**
     * Id held by a field value: a basedata object gives its pk, a number or numeric text its value,
     * null gives 0.
     */
    public static Long getDataByType(Object value) {
        if (value instanceof DynamicObject) {
            // Recursing on the pk lets a Long or String pk follow the same rules below.
            return getDataByType(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            // Only numeric text is accepted; "" or other text throws NumberFormatException.
            return Long.valueOf((String) value);
        }
        // Any other type, null included, maps to 0.
        return 0L;
    }

    /**
     * The use orgs plus all their parent orgs (bos_org.parent); empty when no use org is given.
     */
    public static Set<Long> getGroupOrgId(String entityId, Set<Long> useOrgIds) {
        Set<Long> orgIds = new HashSet<>();
        Set<Long> level = new HashSet<>();
        for (Long orgId : useOrgIds) {
            // 0 stands for an empty org field
            if (orgId != null && orgId != 0L) {
                level.add(orgId);
            }
        }
        // The walk goes up one level per query. For example, use org 3 with parent 2, whose parent
        // is 1, gives {3, 2, 1} after three queries.
        while (!level.isEmpty()) {
            orgIds.addAll(level);
            Set<Long> parents = new HashSet<>();
            for (DynamicObject org : QueryServiceHelper.query("bos_org", "parent",
                    new QFilter[] {new QFilter("id", "in", level)})) {
                long parentId = org.getLong("parent");
                // Skipping orgs already collected ends the loop on a cycle in parent links and
                // avoids querying shared ancestors twice.
                if (parentId != 0L && !orgIds.contains(parentId)) {
                    parents.add(parentId);
                }
            }
            level = parents;
        }
        return orgIds;
    }

    /**
     * The use orgs of a group list: the org picked in the list filter, else the "useOrg" custom param
     * of the list, else the current org.
     */
    public static Set<Long> getCreateOrgs(ListShowParameter param, String entity, String createOrg) {
        Set<Long> orgIds = new HashSet<>();
        Object useOrg = param.getCustomParam("useOrg");
        // createOrg must be numeric text or Long.valueOf throws. Exactly one org id is always
        // returned.
        if (StringUtils.isNotBlank(createOrg)) {
            orgIds.add(Long.valueOf(createOrg));
        } else if (StringUtils.isNotBlank(useOrg)) {
            orgIds.add(Long.valueOf(String.valueOf(useOrg)));
        } else {
            orgIds.add(RequestContext.get().getOrgId());
        }
        return orgIds;
    }

    /**
     * The group and all its descendants (via parent) under the standard, limited to the create orgs
     * when some are given.
     */
    public static List<Long> queryGroupsByGroupId(String groupEntity, String standardId, String groupId,
            Set<Long> createOrgIds) {
        List<Long> groupIds = new ArrayList<>();
        Set<Long> found = new HashSet<>();
        Set<Long> level = new HashSet<>();
        // groupId and standardId must be numeric text.
        Long rootId = Long.valueOf(groupId);
        // The root is listed first, even if it fails the standard or org conditions; descendants
        // follow level by level.
        groupIds.add(rootId);
        found.add(rootId);
        level.add(rootId);
        while (!level.isEmpty()) {
            QFilter filter = new QFilter("parent", "in", level).and("standard", "=", Long.valueOf(standardId));
            // Empty createOrgIds means no org restriction.
            if (!createOrgIds.isEmpty()) {
                filter.and("createorg", "in", createOrgIds);
            }
            Set<Long> children = new HashSet<>();
            for (DynamicObject group : QueryServiceHelper.query(groupEntity, "id", new QFilter[] {filter})) {
                long id = group.getLong("id");
                // The found set stops a group being visited twice, so a parent cycle cannot loop
                // forever and each id appears once.
                if (found.add(id)) {
                    groupIds.add(id);
                    children.add(id);
                }
            }
            level = children;
        }
        return groupIds;
    }
}
