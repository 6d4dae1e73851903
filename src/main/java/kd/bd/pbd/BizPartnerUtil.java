package kd.bd.pbd;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The current user's business partners and supplier-admin rights, read from pur_supuser, whose rows
 * are keyed by the platform user id.
 */
public class BizPartnerUtil {

    private static final String SUPUSER = "pur_supuser";

    /**
     * Ids of the business partners bound to the current user; empty, never null.
     */
    public static HashSet<Long> getBizPartnerId() {
        // The current user id is matched against pur_supuser.id, because the rows are keyed by the
        // platform user id.
        DynamicObjectCollection rows = QueryServiceHelper.query(SUPUSER, "bizpartner",
                new QFilter[] {new QFilter("id", "=", currentUserId())});
        return collectIds(rows, "bizpartner");
    }

    /**
     * Whether the current user is a supplier admin.
     */
    public static boolean bizPartnerIsAdmin() {
        return QueryServiceHelper.exists(SUPUSER, new QFilter[] {adminFilter()});
    }

    /**
     * Whether the current user is supplier admin of the partner that the edited supplier user belongs to.
     */
    public static boolean bizPartnerIsAdmin(Object pkId) {
        // These are the partners the current user administers. The edited user's rows are checked
        // against them, so a user with no row gives false.
        HashSet<Long> adminPartners = collectIds(getSupplierAdminUser("bizpartner"), "bizpartner");
        DynamicObjectCollection rows = QueryServiceHelper.query(SUPUSER, "bizpartner",
                new QFilter[] {new QFilter("id", "=", pkId)});
        for (DynamicObject row : rows) {
            if (adminPartners.contains(row.getLong("bizpartner"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The current user's supplier-admin rows with the given columns.
     */
    public static DynamicObjectCollection getSupplierAdminUser(String selectFields) {
        return QueryServiceHelper.query(SUPUSER, selectFields, new QFilter[] {adminFilter()});
    }

    /**
     * Org ids of the current user's supplier-admin rows; empty, never null.
     */
    public static Set<Long> getAdminUserOfOrgIds() {
        return collectIds(getSupplierAdminUser("org"), "org");
    }

    /**
     * Filter that keeps records of the current user's business partners.
     */
    public static QFilter assembleQFilterBizPartner() {
        // getBizPartnerId never returns null, so the in-list is always a set, though it may be
        // empty.
        return new QFilter("bizpartner", "in", getBizPartnerId());
    }

    private static Long currentUserId() {
        // The context user id is parsed as a Long; a non-numeric id throws NumberFormatException.
        return Long.valueOf(RequestContext.get().getUserId());
    }

    private static QFilter adminFilter() {
        // isadmin is compared as the text "1", not as a boolean.
        return new QFilter("id", "=", currentUserId()).and("isadmin", "=", "1");
    }

    private static HashSet<Long> collectIds(DynamicObjectCollection rows, String field) {
        HashSet<Long> ids = new HashSet<>();
        for (DynamicObject row : rows) {
            long id = row.getLong(field);
            // Zero ids are dropped, so a row with an empty partner or org adds nothing to the set.
            if (id != 0L) {
                ids.add(id);
            }
        }
        return ids;
    }
}
