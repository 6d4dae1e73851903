/*
 * Opens bd_batch_add_quaconfig with a companyId custom parameter and checks two things.
 * companytype is loaded from that id, and the quatype picker drops types already configured for
 * that company type or already entered on another row.
 */
package kd.bd.pbd.plugin.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** companytype from companyId; the quatype picker hides types configured for it or entered. */
class PbdBatchAddQuaPluginTest {
    @Test
    void pickerHidesConfiguredAndEnteredTypes() {
        DynamicObject company = Records.save("bd_companytype", "name", "Maker");
        DynamicObject configured = Records.save("bd_qualificationtype", "number", "T1");
        long entered = Records.id(Records.save("bd_qualificationtype", "number", "T2"));
        long free = Records.id(Records.save("bd_qualificationtype", "number", "T3"));
        DynamicObject elsewhere = Records.save("bd_qualificationtype", "number", "T4");
        // T1 is configured for this company type and T4 only for a different one, so T4 stays
        // selectable.
        Records.save("bd_qualification_config", "group", company, "qfttype", configured);
        Records.save("bd_qualification_config", "group", Records.save("bd_companytype"), "qfttype", elsewhere);
        FormView form = new FormHost().openForm("bd_batch_add_quaconfig", null, Map.of("companyId", String.valueOf(Records.id(company))), null);

        assertEquals(Records.id(company), ((DynamicObject) form.getValue("companytype")).getPkValue());
        form.getModel().createNewEntryRow("entryentity");
        form.setValue("quatype", entered, 0);
        form.getModel().createNewEntryRow("entryentity");
        // The picker opens on row 1 while row 0 holds T2. Of T1 to T4, T1 (configured) and T2
        // (entered) drop out, leaving [T3, T4] in that order.
        List<Long> shown = form.pickerRows(form.openF7("quatype", 1)).stream().map(Records::id).toList();
        assertEquals(List.of(free, Records.id(elsewhere)), shown);
    }
}
