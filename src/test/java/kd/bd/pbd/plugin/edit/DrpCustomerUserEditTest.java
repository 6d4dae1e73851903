/*
 * Covers drp_customer_user: the items and default of the type combo, how bizpartner fills
 * customerinfo, and the type read back when a saved record is opened. The records saved up front
 * are the lookup data: four user types, two partners, and three customers with different enable
 * and status values.
 */
package kd.bd.pbd.plugin.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** The type combo offers the customer and dealer types; a partner brings its audited, enabled customer. */
class DrpCustomerUserEditTest {
    @Test
    void typesAndCustomerFollowThePartner() {
        // Only types 2 and 4 are expected in the combo. Type 3 is left out, and the disabled type
        // 5 is excluded even though it has the same name as type 4.
        Records.save("bos_usertype", "id", 2L, "number", "02", "name", "客户", "enable", true);
        Records.save("bos_usertype", "id", 3L, "number", "03", "name", "供应商", "enable", true);
        Records.save("bos_usertype", "id", 4L, "number", "04", "name", "经销商", "enable", true);
        Records.save("bos_usertype", "id", 5L, "number", "05", "name", "经销商", "enable", false);
        long partner = Records.id(Records.save("bd_bizpartner", "name", "P1"));
        long unaudited = Records.id(Records.save("bd_bizpartner", "name", "P2"));
        // The first partner has a disabled customer and an enabled one with status C, and only the
        // latter may become customerinfo. The second partner's only customer has status A, so
        // choosing that partner yields null.
        Records.save("mdr_customer", "name", "Old", "partner", partner, "enable", "0", "status", "C");
        long customer = Records.id(Records.save("mdr_customer", "name", "North", "partner", partner, "enable", "1", "status", "C"));
        Records.save("mdr_customer", "name", "Draft", "partner", unaudited, "enable", "1", "status", "A");

        FormView form = new FormHost().openForm("drp_customer_user");
        List<String> items = new ArrayList<>();
        ((ComboEdit) form.getControl("type")).getComboItems().forEach(i -> items.add(i.getValue()));
        assertEquals(List.of("2", "4"), items);
        assertEquals("4", form.getValue("type"));
        form.setValue("bizpartner", partner);
        assertEquals(customer, ((DynamicObject) form.getValue("customerinfo")).getPkValue());
        form.setValue("bizpartner", unaudited);
        assertNull(form.getValue("customerinfo"));
        // Setting the partner again refills customerinfo, so clearing bizpartner afterwards is
        // shown to empty it rather than leave it null by chance.
        form.setValue("bizpartner", partner);
        form.setValue("bizpartner", null);
        assertNull(form.getValue("customerinfo"));

        // A record bound to a bos_user whose usertype is 2 opens with type 2 instead of the
        // new-form default of 4.
        long dealer = Records.id(Records.save("bos_user", "usertype", "2"));
        Object bound = Records.save("drp_customer_user", "user", dealer).getPkValue();
        assertEquals("2", new FormHost().openForm("drp_customer_user", bound).getValue("type"));
    }
}
