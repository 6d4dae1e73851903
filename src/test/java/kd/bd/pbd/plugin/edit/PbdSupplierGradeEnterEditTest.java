/*
 * Checks that opening the bdsupplier and category pickers on pbd_supgradeenter passes each picker
 * its own fixed groupStandard id as a custom parameter. The two ids are compared as given.
 */
package kd.bd.pbd.plugin.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** The supplier and category pickers get their group standards. */
class PbdSupplierGradeEnterEditTest {
    @Test
    void pickersGetTheirGroupStandards() {
        FormView form = new FormHost().openForm("pbd_supgradeenter");

        assertEquals(716529547008326656L, form.openF7("bdsupplier").getCustomParam("groupStandard"));
        assertEquals(730148448254487552L, form.openF7("category").getCustomParam("groupStandard"));
    }
}
