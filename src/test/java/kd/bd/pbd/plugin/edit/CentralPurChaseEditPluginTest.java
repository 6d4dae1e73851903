/*
 * Drives bd_centralpurchaselist through one scenario covering three rules in order. First,
 * classtype 1 shows the advconap panel, and classtype 2 hides it and empties entryentity. Second,
 * changing a row's biztype clears its orgsch, and the orgsch picker offers only schemes of that
 * biztype. Third, type 1 clears material and type 2 clears category. The schemes, group and
 * material saved first are the only records the form can look up.
 */
package kd.bd.pbd.plugin.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** The central purchase list's panel, type and biztype rules and its orgsch picker. */
class CentralPurChaseEditPluginTest {
    @Test
    void panelTypeAndOrgschFollowTheirFields() {
        long schA = Records.id(Records.save("bd_purchaseorg_sch", "number", "SA", "biztype", "A"));
        long schB = Records.id(Records.save("bd_purchaseorg_sch", "number", "SB", "biztype", "B"));
        long category = Records.id(Records.save("bd_materialgroup", "number", "G01", "name", "Steel"));
        long material = Records.id(Records.save("bd_material", "number", "M01", "name", "Bolt"));
        FormView form = new FormHost().openForm("bd_centralpurchaselist");
        assertFalse(form.isVisible("advconap"));

        form.setValue("classtype", "1");
        assertTrue(form.isVisible("advconap"));
        form.getModel().createNewEntryRow("entryentity");
        // Row 0 needs a biztype and an orgsch before the switch from A to B, so the switch has a
        // stale scheme to clear.
        form.setValue("biztype", "A", 0);
        form.setValue("orgsch", schA, 0);
        form.setValue("biztype", "B", 0);
        assertNull(form.getValue("orgsch", 0));
        // With biztype B only schB matches, so the picker yields exactly [schB] and schA is
        // filtered out.
        List<DynamicObject> picked = form.pickerRows(form.openF7("orgsch", 0));
        assertEquals(List.of(schB), picked.stream().map(r -> r.getLong("id")).toList());

        // Material is set before type 1 and category before type 2, so each type change has a
        // value to clear.
        form.setValue("material", material);
        form.setValue("type", "1");
        assertNull(form.getValue("material"));
        form.setValue("category", category);
        form.setValue("type", "2");
        assertNull(form.getValue("category"));

        form.setValue("classtype", "2");
        assertFalse(form.isVisible("advconap"));
        // A row count of zero alone would not show the grid was refreshed. The updated-keys check
        // confirms entryentity was reported as changed.
        assertEquals(0, form.getModel().getEntryRowCount("entryentity"));
        assertTrue(form.getUpdatedKeys().contains("entryentity"));
    }
}
