/*
 * Drives the DRP user-assignment form through three openings against seeded customers, users and
 * partner-user rows. The first opening picks the channel user, checks the values pulled from its
 * group-user row, sets a customer and saves. The second reopens it to see the saved values, the
 * locked customer field and the filters kept in the page cache, then switches to the office user.
 * The third saves the office user twice. Link rows are read back with SQL to count them.
 */
package kd.bd.pbd.plugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Choosing a user fills the assignment form from its SQL rows; save keeps its type and links the partner once. */
class DrpUserAssignBasePluginTest {
    private static void sql(String sql, Object... params) {
        DB.execute(DBRoute.of("sys"), sql, params);
    }

    /** The ids of the entity's records that pass the filter the page cache keeps under the key. */
    static Set<Object> passing(FormView form, String key, String entity) {
        Set<Object> ids = new HashSet<>();
        // The page cache keeps the filter as text; parsing it and running it shows which records
        // it lets through rather than how it is written.
        QueryServiceHelper.query(entity, "id", new QFilter[]{QFilter.of(form.getPageCache().get(key))}).forEach(r -> ids.add(r.get("id")));
        return ids;
    }

    /** The customers linked to the partner user. */
    private static List<Long> links(long partnerUser) {
        return DB.query(DBRoute.of("sys"), "SELECT FCUSTOMERINFOID FROM T_SEC_BIZPARTNERUSER_C WHERE FID = ?", new Object[]{partnerUser}, rs -> {
            List<Long> ids = new ArrayList<>();
            while (rs.next()) {
                ids.add(rs.getLong(1));
            }
            return ids;
        });
    }

    @Test
    void userFillsTheFormAndSaveLinksOnce() {
        // Emptied first so that the link rows counted later come from this test alone.
        for (String table : new String[]{"T_SEC_BIZPARTNERUSER", "T_SEC_BIZPARTNERUSER_C"}) {
            sql("DELETE FROM " + table);
        }
        long north = Records.id(Records.save("mdr_customer", "name", "North", "longid", "01"));
        // Branch's longid begins with North's, so it counts as under North in the customer filter
        // checked later.
        long branch = Records.id(Records.save("mdr_customer", "name", "Branch", "longid", "0101"));
        long south = Records.id(Records.save("mdr_customer", "name", "South", "longid", "02"));
        long channel = Records.id(Records.save("bos_user", "usertype", "4"));
        long office = Records.id(Records.save("bos_user", "usertype", "1"));
        // A third user of type "3" that the user filter must leave out.
        Records.save("bos_user", "usertype", "3");
        Records.save("drp_usergroup_user", "id", channel, "usertype", "4", "drpusertype", "3", "issalemanager", true);
        // Partner-user ids 71 and 72 belong to the channel and office users; 71 shows up as
        // bizpartneruserid.
        sql("INSERT INTO T_SEC_BIZPARTNERUSER VALUES (71, ?), (72, ?)", channel, office);

        FormView form = new FormHost().openForm("perm_user_assignperm_drp");
        form.setValue("user", channel);
        assertEquals(List.of("3", true, 71L), List.of(form.getValue("drpusertype"), form.getValue("issalemanager"), form.getValue("bizpartneruserid")));
        assertTrue(form.isEnabled("drpcustomer") && form.isVisible("drpcustomer"));
        form.setValue("drpcustomer", north);
        form.setValue("drpusertype", "2");
        form.setValue("issalemanager", false);
        form.itemClick("baritem_save");
        assertEquals(List.of(north), links(71L));

        FormView again = new FormHost().openForm("perm_user_assignperm_drp");
        again.setValue("user", channel);
        // The saved type and flag now win over the group-user row's "3" and true.
        assertEquals(List.of("2", false), List.of(again.getValue("drpusertype"), again.getValue("issalemanager")));
        assertEquals(north, again.getValue("org_id", 0));
        assertEquals("North", again.getValue("dim_name", 0));
        assertArrayEquals(new int[]{0}, ((EntryGrid) again.getControl("orglist")).getEntryState().getSelectedRows());
        // Once linked, the customer field is locked and the filter narrows to North and its
        // branch.
        assertFalse(again.isEnabled("drpcustomer"));
        assertEquals(Set.of(north, branch), passing(again, "CustomQFilter_DimObjIds", "mdr_customer"));
        assertEquals(Set.of(channel, office), passing(again, "CustomQFilter_UserIds", "bos_user"));
        again.setValue("user", office);
        // Switching user clears the customer and lifts the limit to all three customers.
        assertEquals(null, again.getValue("drpcustomer"));
        assertEquals(Set.of(north, branch, south), passing(again, "CustomQFilter_DimObjIds", "mdr_customer"));
        again.itemClick("baritem_save");

        FormView other = new FormHost().openForm("perm_user_assignperm_drp");
        other.setValue("user", office);
        assertEquals("1", other.getValue("drpusertype"));
        assertTrue(other.isEnabled("drpcustomer"));
        assertFalse(other.isVisible("drpcustomer"));
        other.setValue("drpcustomer", south);
        assertEquals(Set.of(north, branch, south), passing(other, "CustomQFilter_DimObjIds", "mdr_customer"));
        other.itemClick("baritem_save");
        // Saving twice must still leave a single link row for 72.
        other.itemClick("baritem_save");
        assertEquals(List.of(south), links(72L));
    }
}
