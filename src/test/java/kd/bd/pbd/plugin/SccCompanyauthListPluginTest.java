/*
 * Checks the scc_companyauth list for supplier user 7, who is linked to partner P1 through
 * pur_supuser. Only P1's rows with status "C" are listed. Each of the three toolbar items is
 * refused with an error until the user holds its permission item. Granting the register item lets
 * only that item pass.
 */
package kd.bd.pbd.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.permission.PermissionGrants;

/** The current partner's audited signing subjects; the three items need their permission items. */
class SccCompanyauthListPluginTest {
    @Test
    void showsOwnAuditedRowsAndChecksItems() {
        DynamicObject partner = Records.save("bd_bizpartner", "number", "P1");
        DynamicObject other = Records.save("bd_bizpartner", "number", "P2");
        // The pur_supuser row keyed 7 ties user 7 to partner P1.
        Records.save("pur_supuser", "id", 7L, "bizpartner", partner);
        long own = Records.id(Records.save("scc_companyauth", "number", "A", "bizpartner", partner, "status", "C"));
        Records.save("scc_companyauth", "number", "B", "bizpartner", partner, "status", "A");
        Records.save("scc_companyauth", "number", "C", "bizpartner", other, "status", "C");
        RequestContext.get().setUserId("7");
        FormView list = new FormHost().openList("scc_companyauth");

        // Row B has status "A" and row C belongs to P2, so only row A is listed.
        assertEquals(List.of(own), list.getListRows().stream().map(Records::id).toList());
        // Without the register permission item, the click returns false and shows this error.
        assertFalse(list.itemClick("bizpartnerregister"));
        assertEquals(List.of("无\"签约主体\"的\"企业注册\"权限，请联系管理员。"), list.getErrors());

        // The grant is made at org 0, using the plugin's own app id and register item id.
        PermissionGrants.grant(7L, 0L, SccCompanyauthListPlugin.APPID, "scc_companyauth", SccCompanyauthListPlugin.REGISTER_PERITEMID);
        assertTrue(list.itemClick("bizpartnerregister"));
        assertFalse(list.itemClick("companyauth"));
        assertFalse(list.itemClick("bizuploadseal"));
        // One earlier error plus the two refused items make three errors.
        assertEquals(3, list.getErrors().size());
    }
}
