/*
 * Carries out the separate steps of removing or disabling supplier users over pur_supuser, the
 * permission tables, bos_user and srm_supplierinfo. Each step catches any RuntimeException and
 * reports it in the returned map instead of throwing, so the caller must check "success" after
 * each step. The order of the steps matters. deleteUserOrEnableUser keeps a platform user while
 * its pur_supuser row exists, so it deletes users only after deleteSupPerson has run. The contact
 * update reads the enabled users that are still left.
 */
package kd.bd.pbd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Steps for deleting and disabling supplier users (pur_supuser rows keyed by the platform user id).
 * Each step returns a map with the Boolean "success" and an optional "msg".
 */
public class SupplierUserUtil {

    private static final String SUPUSER = "pur_supuser";

    /**
     * Deletes the supplier-user rows.
     */
    public static Map<String, Object> deleteSupPerson(Object[] pks) {
        try {
            // The keys are matched against the row id, which is also the platform user id, so the
            // same array serves the permission and bos_user steps.
            DeleteServiceHelper.delete(SUPUSER, new QFilter[] {new QFilter("id", "in", pks)});
            // Only this step returns a message on success.
            return result(true, ResManager.loadKDString("删除成功。", "SupplierUserUtil_0",
                    "bd-pbd-formplugin", new Object[0]));
        } catch (RuntimeException e) {
            return failure(e);
        }
    }

    /**
     * Removes the users' role assignments and org permissions.
     */
    public static Map<String, Object> clearUserPermission(Object[] pks) {
        try {
            // The two deletes run one after the other and no transaction is opened here. If the
            // second throws, the role assignments are already gone while the map reports failure.
            DeleteServiceHelper.delete("perm_userrole", new QFilter[] {new QFilter("user", "in", pks)});
            DeleteServiceHelper.delete("perm_userperm", new QFilter[] {new QFilter("user", "in", pks)});
            return result(true, null);
        } catch (RuntimeException e) {
            return failure(e);
        }
    }

    /**
     * Deletes each platform user that is no longer bound to a supplier or customer; a user still bound
     * elsewhere is kept and enabled.
     */
    public static Map<String, Object> deleteUserOrEnableUser(Object[] pks) {
        try {
            List<Long> keepIds = new ArrayList<>();
            List<Long> deleteIds = new ArrayList<>();
            for (Object pk : pks) {
                // Text that is not a number makes convertUserId throw NumberFormatException, which
                // the catch below turns into a failure.
                Long userId = BillAssistUtil.convertUserId(pk);
                // Two existence queries run for each key. Example: keys 5 and 6, with only 6 still
                // in drp_customer_user, give keepIds [6] and deleteIds [5].
                if (QueryServiceHelper.exists(SUPUSER, new QFilter[] {new QFilter("id", "=", userId)})
                        || QueryServiceHelper.exists("drp_customer_user",
                                new QFilter[] {new QFilter("user", "=", userId)})) {
                    keepIds.add(userId);
                } else {
                    deleteIds.add(userId);
                }
            }
            // Empty lists are skipped, so no query with an empty in-list is sent.
            if (!keepIds.isEmpty()) {
                DynamicObject[] users = BusinessDataServiceHelper.load("bos_user", "id,enable",
                        new QFilter[] {new QFilter("id", "in", keepIds)});
                for (DynamicObject user : users) {
                    user.set("enable", "1");
                }
                SaveServiceHelper.save(users);
            }
            // Runs after the save; if the save throws, no user is deleted.
            if (!deleteIds.isEmpty()) {
                DeleteServiceHelper.delete("bos_user", new QFilter[] {new QFilter("id", "in", deleteIds)});
            }
            return result(true, null);
        } catch (RuntimeException e) {
            return failure(e);
        }
    }

    /**
     * Disables the supplier-user rows that still exist.
     */
    public static Map<String, Object> disableSrmUser(Object[] pks) {
        try {
            // Keys whose rows are already deleted simply do not load, so they are skipped without
            // error.
            DynamicObject[] users = BusinessDataServiceHelper.load(SUPUSER, "id,enable",
                    new QFilter[] {new QFilter("id", "in", pks)});
            if (users.length > 0) {
                for (DynamicObject user : users) {
                    user.set("enable", "0");
                }
                SaveServiceHelper.save(users);
            }
            return result(true, null);
        } catch (RuntimeException e) {
            return failure(e);
        }
    }

    /**
     * For each given partner, points the registration contact (srm_supplierinfo linkman/phone) that no
     * longer names an enabled user of the partner at an enabled admin of the partner, or blanks it when
     * there is none. The removed users are gone by now, so pks is not read.
     */
    public static Map<String, Object> updateSrmSupplierRegLinkmanAndPhone(Object[] pks,
            DynamicObjectCollection bizpartners) {
        try {
            Set<Long> partnerIds = new HashSet<>();
            for (DynamicObject row : bizpartners) {
                if (row.getLong("bizpartner") != 0L) {
                    partnerIds.add(row.getLong("bizpartner"));
                }
            }
            for (Long partnerId : partnerIds) {
                Set<String> userNames = new HashSet<>();
                String linkman = "";
                String phone = "";
                // Only enabled users of the partner count. No order is set, so when the partner
                // has several enabled admins, the first one returned becomes the contact.
                for (DynamicObject user : QueryServiceHelper.query(SUPUSER, "name,phone,isadmin",
                        new QFilter[] {new QFilter("bizpartner", "=", partnerId).and("enable", "=", "1")})) {
                    userNames.add(user.getString("name"));
                    if ("".equals(linkman) && "1".equals(user.getString("isadmin"))) {
                        linkman = user.getString("name");
                        phone = user.getString("phone");
                    }
                }
                List<DynamicObject> changed = new ArrayList<>();
                for (DynamicObject info : BusinessDataServiceHelper.load("srm_supplierinfo", "id,bizpartner,linkman,phone",
                        new QFilter[] {new QFilter("bizpartner", "=", partnerId)})) {
                    // Example: enabled users Ann and Bob, with Bob an admin. A record naming Carl
                    // gets Bob and Bob's phone, while one naming Ann is left alone. With no
                    // enabled admin, the contact and phone become empty strings.
                    if (!userNames.contains(info.getString("linkman"))) {
                        info.set("linkman", linkman);
                        info.set("phone", phone);
                        changed.add(info);
                    }
                }
                if (!changed.isEmpty()) {
                    SaveServiceHelper.save(changed.toArray(new DynamicObject[0]));
                }
            }
            return result(true, null);
        } catch (RuntimeException e) {
            return failure(e);
        }
    }

    private static Map<String, Object> result(boolean success, String msg) {
        Map<String, Object> result = new HashMap<>();
        // Stored as a Boolean; the "msg" key is left out entirely when msg is null.
        result.put("success", success);
        if (msg != null) {
            result.put("msg", msg);
        }
        return result;
    }

    private static Map<String, Object> failure(RuntimeException e) {
        // A null exception message is appended as the text "null" by string concatenation.
        return result(false, ResManager.loadKDString("操作失败：", "SupplierUserUtil_1",
                "bd-pbd-formplugin", new Object[0]) + e.getMessage());
    }
}
