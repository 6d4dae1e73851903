/*
 * Checks, through a form opened on a FormHost, that the category and material fields of
 * pbd_categorynormal exclude each other. Setting either one leaves the other null, while the field
 * just set keeps its record.
 */
package kd.bd.pbd.plugin.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** On the form CategoryNormalEditPlugin is registered on, category and material clear each other. */
class CategoryNormalEditPluginTest {
    @Test
    void settingOneClearsTheOther() {
        long category = Records.id(Records.save("bd_materialgroup", "number", "G01", "name", "Steel", "enable", "1"));
        long material = Records.id(Records.save("bd_material", "number", "M01", "name", "Bolt"));
        FormView form = new FormHost().openForm("pbd_categorynormal");

        // Category is set first so the later material assignment has a value to clear. The second
        // pass reverses the order to show the rule works in both directions.
        form.setValue("category", category);
        form.setValue("material", material);
        assertNull(form.getValue("category"));
        assertEquals(material, ((DynamicObject) form.getValue("material")).getLong("id"));

        form.setValue("category", category);
        assertNull(form.getValue("material"));
        assertEquals("Steel", ((DynamicObject) form.getValue("category")).getString("name"));
    }
}
