/*
 * Opens bd_condition_selector with a serialized filter in filterExpres. It checks that the filter
 * grid is bound to bd_condition_param with four field columns and shows the passed row. It also
 * checks that confirm returns the edited condition under the same key and closes the view.
 */
package kd.bd.pbd.plugin.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.control.FilterGrid;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** The selector's grid shows bd_condition_param's columns and the passed condition; confirm returns it. */
class PbdConditionSeletorEditPluginTest {
    @Test
    void gridGetsColumnsAndConditionAndConfirmReturnsIt() {
        // The helper from PbdStrategySchEditPluginTest builds the JSON, so both classes compare
        // the same serialized form.
        String passed = PbdStrategySchEditPluginTest.condition("org", 100L);
        FormView selector = new FormHost().openForm("bd_condition_selector", null, Map.of("filterExpres", passed), null);

        FilterGrid grid = selector.getControl("filtergrid");
        assertEquals("bd_condition_param", grid.getEntityNumber());
        assertEquals(List.of("org", "category", "material", "supplier"),
                grid.getFieldColumns().stream().map(c -> ((Map<?, ?>) c).get("fieldName")).toList());
        SimpleFilterRow row = (SimpleFilterRow) grid.getFilterGridState().getFilterCondition().getFilterRow().get(0);
        assertEquals("org", row.getFieldName());
        assertEquals(100L, row.getValue());

        // Changing only the value keeps the field and operator, so the returned JSON must equal
        // the one built for org = 200.
        row.setValue(200L);
        selector.invokeOperation("confirm");
        assertEquals(Map.of("filterExpres", PbdStrategySchEditPluginTest.condition("org", 200L)), selector.getReturnData());
        assertTrue(selector.isClosed());
    }
}
