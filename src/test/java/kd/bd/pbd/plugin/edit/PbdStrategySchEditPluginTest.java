/*
 * Checks the condition cycle of a bd_srcstrategy_sch row. On load, expres is rendered from
 * condition_tag, and clicking expres opens bd_condition_selector with the tag. Confirming writes
 * both fields back, clearing expres clears the tag, and save trims name and number. The static
 * condition helper serializes a single-row equality FilterCondition to JSON and is shared with the
 * other strategy classes.
 */
package kd.bd.pbd.plugin.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.control.FilterGrid;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.DataStore;

/** A scheme row's condition goes through the selector and back as condition_tag and expres. */
class PbdStrategySchEditPluginTest {
    static String condition(String field, Object value) {
        return SerializationUtils.toJsonString(new FilterCondition().addRow(new SimpleFilterRow(field, "=", value)));
    }

    @Test
    void conditionRoundTripsThroughTheSelector() {
        DynamicObject scheme = Records.save("bd_srcstrategy_sch", "number", "SCH1", "name", "Scheme");
        scheme.getDynamicObjectCollection("entryentity").addNew().set("condition_tag", condition("org", 100L));
        DataStore.save(scheme);
        FormView form = new FormHost().openForm("bd_srcstrategy_sch", scheme.getPkValue());
        assertEquals("org = 100", form.getValue("expres", 0));

        form.clickButton("expres", 0);
        FormView selector = form.getChildView();
        assertEquals("bd_condition_selector", selector.getFormId());
        assertEquals(condition("org", 100L), selector.getFormShowParameter().getCustomParam("filterExpres"));
        FilterGrid grid = selector.getControl("filtergrid");
        // The grid row is replaced rather than edited, so the returned condition holds only
        // category = 7.
        grid.getFilterGridState().getFilterCondition().getFilterRow().clear();
        grid.getFilterGridState().getFilterCondition().addRow(new SimpleFilterRow("category", "=", 7L));
        selector.invokeOperation("confirm");
        assertEquals("category = 7", form.getValue("expres", 0));
        assertEquals(condition("category", 7L), form.getValue("condition_tag", 0));

        // Emptying expres is expected to empty condition_tag too, keeping the two fields in step.
        form.setValue("expres", "", 0);
        assertEquals("", form.getValue("condition_tag", 0));

        // Leading and trailing spaces are expected to be trimmed on save, as the record read back
        // from storage shows.
        form.setValue("name", "  Named  ");
        form.setValue("number", " N1 ");
        form.invokeOperation("save");
        DynamicObject stored = Records.load("bd_srcstrategy_sch", scheme.getPkValue());
        assertEquals("Named", stored.getString("name"));
        assertEquals("N1", stored.getString("number"));
    }
}
