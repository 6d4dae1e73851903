/*
 * Checks the drp_usergroup_user tree list: which usertype values it shows, the custom params it
 * passes, and the forms its add operations open. It also checks two upgrade operations that write
 * perm_userrole rows for customer admins and channel users. userRoles reads every perm_userrole
 * row into a set of tuples (user, org, role, dimtype, source), so order and duplicate rows are not
 * visible. The two role id constants are the roles the upgrades assign and are compared as given.
 */
package kd.bd.pbd.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.QueryServiceHelper;

/** The channel user tree list filters by user type, opens the add forms and upgrades the role rows. */
class DrpUserGroupTreeListTest {
    private static final String ADMIN = "0K9C0OY=N6LU";
    private static final String MALL = "/BC33IELP+WA";

    private static Set<List<Object>> userRoles() {
        Set<List<Object>> rows = new HashSet<>();
        QueryServiceHelper.query("perm_userrole", "user,org,role,dimtype,source", null)
                .forEach(r -> rows.add(List.of(r.get("user"), r.get("org"), r.get("role"), r.get("dimtype"), r.get("source"))));
        return rows;
    }

    @Test
    void filtersOpensAndUpgrades() {
        Set<Object> shown = new HashSet<>();
        // Records with usertype 1, '2,3', 4 and 6 are expected in the list. The records with 3 and
        // '1,3' saved next are expected to be left out.
        for (String type : new String[]{"1", "2,3", "4", "6"}) {
            shown.add(Records.save("drp_usergroup_user", "usertype", type).getPkValue());
        }
        Records.save("drp_usergroup_user", "usertype", "3");
        Records.save("drp_usergroup_user", "usertype", "1,3");
        Records.save("perm_role", "id", ADMIN);
        Records.save("perm_role", "id", MALL);
        long u1 = Records.id(Records.save("bos_user", "usertype", "4"));
        long u2 = Records.id(Records.save("bos_user", "usertype", "4"));
        long c1 = Records.id(Records.save("mdr_customer", "name", "C1"));
        long c2 = Records.id(Records.save("mdr_customer", "name", "C2"));
        // u1 is admin of c1 and c2, and u2 is a channel user owned by c2. The expected set has no
        // mall role for u1, whose dbd_drp_user row has no owner.
        Records.save("dbd_customer_admin", "customer", c1, "user", u1);
        Records.save("dbd_customer_admin", "customer", c2, "user", u1);
        Records.save("dbd_drp_user", "owner", c2, "sysuser", u2);
        Records.save("dbd_drp_user", "sysuser", u1);
        // u1 already holds the admin role on c1 with source 1, and the expected set keeps that
        // tuple with source 1 rather than 2.
        Records.save("perm_userrole", "user", u1, "org", c1, "role", ADMIN, "dimtype", "mdr_customer", "source", "1");

        FormView list = new FormHost().openList("drp_usergroup_user");
        Set<Object> rows = new HashSet<>();
        list.getListRows().forEach(r -> rows.add(r.getPkValue()));
        assertEquals(shown, rows);
        assertEquals("perm_user_assignrole_drp", list.getFormShowParameter().getCustomParam("formShowParam_formName_assignRole"));
        assertEquals("perm_user_assignperm_drp", list.getFormShowParameter().getCustomParam("formShowParam_formName_assignPerm"));
        assertEquals("DIM_CUSTOMER", list.getFormShowParameter().getCustomParam("FormShowParam_dimension"));

        list.invokeOperation("addcustomeruser");
        list.invokeOperation("addmarketuser");
        List<FormShowParameter> opened = list.getShownForms();
        assertEquals(List.of("drp_customer_user", "drp_market_user"), List.of(opened.get(0).getFormId(), opened.get(1).getFormId()));
        // The customer user form opens modally in ADDNEW status; the market user form opens in a
        // new main tab.
        assertEquals(List.of(ShowType.Modal, ShowType.MainNewTabPage), List.of(opened.get(0).getOpenStyle().getShowType(), opened.get(1).getOpenStyle().getShowType()));
        assertEquals(OperationStatus.ADDNEW, opened.get(0).getStatus());

        // Each upgrade runs twice, yet the final set matches a single pass: the rows it adds carry
        // source 2 and repeating adds no new tuple.
        list.invokeOperation("updatedrpcustomeradmin");
        list.invokeOperation("updatedrpcustomeruser");
        list.invokeOperation("updatedrpcustomeradmin");
        list.invokeOperation("updatedrpcustomeruser");
        assertEquals(Set.of(List.of(u1, c1, ADMIN, "mdr_customer", "1"), List.of(u1, c2, ADMIN, "mdr_customer", "2"),
                List.of(u2, c2, MALL, "mdr_customer", "2")), userRoles());
        // Each run reports its own success message, giving four messages in call order.
        assertEquals(List.of("渠道管理员历史数据升级完成！", "渠道用户历史数据升级完成！", "渠道管理员历史数据升级完成！", "渠道用户历史数据升级完成！"), list.getSuccesses());
    }
}
