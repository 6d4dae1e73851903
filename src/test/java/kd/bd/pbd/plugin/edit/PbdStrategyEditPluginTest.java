/*
 * Checks that choosing a schema on bd_purstrategy copies the stored scheme's entry rows and its
 * coptype, bizmode, paycond and ismalpurchase values. It also checks that the entry keeps
 * following the stored scheme through save, audit and reopening. The entry helper collects one
 * field from every entryentity row, in row order.
 */
package kd.bd.pbd.plugin.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.DataStore;

/** A purchase strategy's entry and the four copied fields follow the stored scheme. */
class PbdStrategyEditPluginTest {
    private static List<Object> entry(FormView form, String field) {
        return form.getModel().getEntryEntity("entryentity").stream().map(r -> r.get(field)).toList();
    }

    @Test
    void entryIsRebuiltFromTheStoredScheme() {
        DynamicObject paycond = Records.save("pur_paycond", "number", "P1", "name", "30 days");
        DynamicObject scheme = Records.save("bd_purstrategy_sch", "number", "SCH", "name", "Sch",
                "coptype", "1", "bizmode", "2", "paycond", paycond, "ismalpurchase", true);
        // Row 0 has a condition_tag and row 1 only a plain expres. After copying, row 0's expres
        // is rendered from the tag, so 'stale' becomes 'org = 100', while row 1's 'kept' passes
        // through unchanged.
        scheme.getDynamicObjectCollection("entryentity").addNew().set("condition", "c1");
        scheme.getDynamicObjectCollection("entryentity").get(0).set("condition_tag", PbdStrategySchEditPluginTest.condition("org", 100L));
        scheme.getDynamicObjectCollection("entryentity").get(0).set("expres", "stale");
        scheme.getDynamicObjectCollection("entryentity").addNew().set("condition", "c2");
        scheme.getDynamicObjectCollection("entryentity").get(1).set("expres", "kept");
        DataStore.save(scheme);
        FormHost host = new FormHost();
        FormView form = host.openForm("bd_purstrategy");

        form.setValue("schema", scheme.getPkValue());
        assertEquals(List.of("c1", "c2"), entry(form, "condition"));
        assertEquals(List.of("org = 100", "kept"), entry(form, "expres"));
        assertEquals(List.of("1", "2", paycond.getPkValue(), true), List.of(form.getValue("coptype"), form.getValue("bizmode"),
                ((DynamicObject) form.getValue("paycond")).getPkValue(), form.getValue("ismalpurchase")));

        // An edit to row 1's expres does not survive the save: the entry is rebuilt from the
        // scheme, so 'kept' comes back.
        form.setValue("expres", "edited", 1);
        form.setValue("name", "Strategy");
        form.invokeOperation("save");
        assertEquals(List.of("org = 100", "kept"), entry(form, "expres"));
        form.invokeOperation("audit");
        // After audit the model is expected to report no unsaved changes.
        assertFalse(form.getModel().isDataChanged());

        // The scheme loses its second row and is stored again. Reopening the saved strategy must
        // then rebuild its entry from the current scheme, leaving only c1.
        scheme.getDynamicObjectCollection("entryentity").remove(1);
        DataStore.save(scheme);
        FormView loaded = host.openForm("bd_purstrategy", form.getModel().getDataEntity().getPkValue());
        assertEquals(List.of("c1"), entry(loaded, "condition"));
    }
}
