/*
 * Checks supplier user defaults and picker limits on scp_supuser and pur_supuser, driven by the
 * current user. User 100 has an admin pur_supuser record, so its partner and org become the
 * defaults on scp_supuser and the only picker choices. pur_supuser sets no partner and offers
 * every supplier partner. The picker helper returns the primary keys that a field's picker offers.
 */
package kd.bd.pbd.plugin.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** The supplier user edit forms (scp_supuser on the supplier side, pur_supuser on the purchaser side). */
class ScpSupplierUserEditTest {
    private static List<Object> picker(FormView form, String field) {
        return form.pickerRows(form.openF7(field)).stream().map(DynamicObject::getPkValue).toList();
    }

    @Test
    void newUserGetsTheAdminsPartnerAndOrgAndPickersKeepToThem() {
        DynamicObject own = Records.save("bd_bizpartner", "name", "P", "issupplier", "1");
        DynamicObject other = Records.save("bd_bizpartner", "name", "Q", "issupplier", "1");
        // R has issupplier 0, so it is absent from the purchaser-side partner picker, which lists
        // only P and Q.
        Records.save("bd_bizpartner", "name", "R", "issupplier", "0", "partnerrole", "1");
        DynamicObject org = Records.save("bos_org", "name", "O1");
        Records.save("bos_org", "name", "O2");
        Records.save("pur_supuser", "id", 100L, "bizpartner", own, "org", org, "isadmin", "1", "usertype", "3");
        Records.save("pur_supuser", "id", 101L, "bizpartner", other, "org", org, "isadmin", "0", "usertype", "3");
        // The current user id selects which pur_supuser record drives the defaults; 100 is the
        // admin record for partner P.
        RequestContext.get().setUserId("100");
        FormHost host = new FormHost();

        FormView scp = host.openForm("scp_supuser");
        assertEquals(own.getPkValue(), ((DynamicObject) scp.getValue("bizpartner")).getPkValue());
        assertEquals(org.getPkValue(), ((DynamicObject) scp.getValue("org")).getPkValue());
        assertEquals(List.of(own.getPkValue()), picker(scp, "bizpartner"));
        assertEquals(List.of(org.getPkValue()), picker(scp, "org"));

        FormView pur = host.openForm("pur_supuser");
        assertNull(pur.getValue("bizpartner"));
        assertEquals(List.of(own.getPkValue(), other.getPkValue()), picker(pur, "bizpartner"));

        // User 101 is not an admin, so the partner still defaults to Q but org stays empty and its
        // picker offers nothing.
        RequestContext.get().setUserId("101");
        FormView notAdmin = host.openForm("scp_supuser");
        assertEquals(other.getPkValue(), ((DynamicObject) notAdmin.getValue("bizpartner")).getPkValue());
        assertNull(notAdmin.getValue("org"));
        assertEquals(List.of(), picker(notAdmin, "org"));
    }
}
