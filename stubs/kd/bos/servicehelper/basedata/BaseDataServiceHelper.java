// Stand-in of the host platform, written from the plug-ins' calls: which base data an org may use, and control strategies.
package kd.bos.servicehelper.basedata;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** The control strategy of an entity is stored with setCtrlStrategy; there is none by default. */
public class BaseDataServiceHelper {
    private static final Map<String, String> CTRL_STRATEGIES = new HashMap<>();

    /**
     * id in the records of the entity the org may use: those created by the org or one of its parent orgs,
     * or all of them when the entity has no createorg field.
     */
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        QFilter[] filters = null;
        if (EntityMetadataCache.getDataEntityType(entity).getProperty("createorg") != null) {
            filters = new QFilter[]{new QFilter("createorg", "in", orgAndParents(orgId == null ? 0L : orgId))};
        }
        HashSet<Object> ids = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query(entity, "id", filters)) {
            ids.add(row.get("id"));
        }
        return new QFilter("id", "in", ids);
    }

    private static Set<Long> orgAndParents(long orgId) {
        Set<Long> orgs = new HashSet<>();
        long current = orgId;
        while (current != 0L && orgs.add(current)) {
            DynamicObject org = QueryServiceHelper.queryOne("bos_org", "parent", new QFilter[]{new QFilter("id", "=", current)});
            current = org == null ? 0L : org.getLong("parent");
        }
        return orgs;
    }

    /** The stored control strategy of the entity, null when none was stored. */
    public static String getBdCtrlStrgy(String entity, String orgId) {
        synchronized (CTRL_STRATEGIES) {
            return CTRL_STRATEGIES.get(entity);
        }
    }

    /** Stores the control strategy getBdCtrlStrgy answers for the entity; null removes it. */
    public static void setCtrlStrategy(String entity, String strategy) {
        synchronized (CTRL_STRATEGIES) {
            if (strategy == null) {
                CTRL_STRATEGIES.remove(entity);
            } else {
                CTRL_STRATEGIES.put(entity, strategy);
            }
        }
    }
}
