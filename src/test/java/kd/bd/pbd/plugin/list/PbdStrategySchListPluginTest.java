/*
 * Checks the allocate operation of bd_purstrategy_sch from the list and from the form. The list
 * refuses an empty selection and a two-row selection with the one-row error, and refuses a draft
 * scheme (status A) with the audited error, showing no form. A single scheme with status C and
 * enable 1 opens bd_strategy_allocate with createOrg, billId and entity params, and with its org
 * field set to the create org. The form path passes the same params and refuses the draft.
 */
package kd.bd.pbd.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** Only one audited, enabled scheme opens bd_strategy_allocate, from the list or the form. */
class PbdStrategySchListPluginTest {
    /**
     * ONE is expected twice in the error list, once for no selection and once for two rows.
     */
    private static final String ONE = "仅允许选择1条数据进行操作。";
    private static final String AUDITED = "只允许选择已审核且可用的数据。";

    @Test
    void allocateOpensTheAllocateFormForOneAuditedEnabledScheme() {
        long org = Records.id(Records.save("bos_org", "number", "O1", "name", "Org"));
        long ok = Records.id(Records.save("bd_purstrategy_sch", "number", "S1", "name", "A", "status", "C", "enable", "1", "createorg", org));
        long draft = Records.id(Records.save("bd_purstrategy_sch", "number", "S2", "name", "B", "status", "A", "enable", "1", "createorg", org));
        // One host opens both the list and, later, the two forms.
        FormHost host = new FormHost();
        FormView list = host.openList("bd_purstrategy_sch");

        list.invokeOperation("allocate");
        list.selectRows(ok, draft);
        list.invokeOperation("allocate");
        list.selectRows(draft);
        list.invokeOperation("allocate");
        assertEquals(List.of(ONE, ONE, AUDITED), list.getErrors());
        assertTrue(list.getShownForms().isEmpty());

        list.selectRows(ok);
        list.invokeOperation("allocate");
        FormView allocate = list.getChildView();
        assertEquals("bd_strategy_allocate", allocate.getFormId());
        assertEquals(Map.of("createOrg", org, "billId", ok, "entity", "bd_purstrategy_sch"), allocate.getFormShowParameter().getCustomParams());
        // The allocate form fills its org field from the createOrg param, and the field reads back
        // as a DynamicObject.
        assertEquals(org, ((DynamicObject) allocate.getValue("org")).getLong("id"));

        FormView form = host.openForm("bd_purstrategy_sch", ok);
        form.invokeOperation("allocate");
        assertEquals(Map.of("createOrg", org, "billId", ok, "entity", "bd_purstrategy_sch"), form.getChildView().getFormShowParameter().getCustomParams());
        FormView draftForm = host.openForm("bd_purstrategy_sch", draft);
        draftForm.invokeOperation("allocate");
        assertEquals(List.of(AUDITED), draftForm.getErrors());
        assertTrue(draftForm.getShownForms().isEmpty());
    }
}
