/*
 * Checks that the entryreqorg picker on a bd_purchaseorg_sch row leaves out organizations already
 * chosen on other rows of entryentity.
 */
package kd.bd.pbd.plugin.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** The entryreqorg picker of the purchase-org scheme hides the orgs already in the entry. */
class CentralPurChaseOrgEditPluginTest {
    @Test
    void pickerHidesOrgsAlreadyInTheEntry() {
        long orgA = Records.id(Records.save("bos_org", "number", "A", "name", "Org A"));
        long orgB = Records.id(Records.save("bos_org", "number", "B", "name", "Org B"));
        FormView form = new FormHost().openForm("bd_purchaseorg_sch");
        form.getModel().createNewEntryRow("entryentity");
        form.getModel().createNewEntryRow("entryentity");
        // Row 0 takes orgA and row 1 stays empty. Opening the picker for row 1 must then offer
        // only orgB out of the two saved orgs.
        form.setValue("entryreqorg", orgA, 0);

        List<Long> offered = form.pickerRows(form.openF7("entryreqorg", 1)).stream().map(r -> r.getLong("id")).toList();
        assertEquals(List.of(orgB), offered);
    }
}
