/*
 * Opens bd_strategy_summarydetail with ids for a central list, a purchase strategy and a source
 * strategy. It checks that only an audited bill is shown, read-only in its own container, while
 * the other panels are hidden. category and type come straight from the custom parameters.
 */
package kd.bd.pbd.plugin.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** The summary shows each audited bill read-only in its container and hides the others. */
class PbdStrategySummaryDetailEditTest {
    @Test
    void auditedBillsShowAndTheOthersHide() {
        long category = Records.id(Records.save("bd_materialgroup", "number", "G01", "name", "Steel"));
        // The central list has status C and is shown. The purchase strategy has status A and the
        // source strategy id is 0, so both of their panels stay hidden.
        long central = Records.id(Records.save("bd_centralpurchaselist", "number", "C1", "status", "C"));
        long pur = Records.id(Records.save("bd_purstrategy", "number", "P1", "status", "A"));
        FormView form = new FormHost().openForm("bd_strategy_summarydetail", null, Map.of("centrallistid", central,
                "purstrategyid", pur, "srcstrategyid", 0L, "category", category, "type", "1"), null);

        assertEquals(category, ((DynamicObject) form.getValue("category")).getLong("id"));
        assertEquals("1", form.getValue("type"));
        // Exactly one form is shown: bd_centrallist_layout in VIEW status inside centrallistap,
        // keyed by the central list id.
        assertEquals(1, form.getShownForms().size());
        BillShowParameter shown = (BillShowParameter) form.getShownForms().get(0);
        assertEquals("bd_centrallist_layout", shown.getFormId());
        assertEquals(central, ((Number) shown.getPkId()).longValue());
        assertEquals(ShowType.InContainer, shown.getOpenStyle().getShowType());
        assertEquals("centrallistap", shown.getOpenStyle().getTargetKey());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertTrue(form.isVisible("centrallistap"));
        assertFalse(form.isVisible("purstrategyap"));
        assertFalse(form.isVisible("srcstrategyap"));
    }
}
