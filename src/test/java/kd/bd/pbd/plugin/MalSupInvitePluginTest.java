/*
 * Checks the bd_malsupinvite form. Its entry rows list mall suppliers. Confirm asks for a yes, and
 * Yes saves one pmm_supplieraudit bill per supplier. The invited suppliers' mallstatus changes
 * from "A" to "B" with a malldate, and the form closes. An empty list is refused before any
 * confirm. A supplier whose audit bill cannot be saved produces one message, keeps the form open,
 * and leaves no bill and no status change behind.
 */
package kd.bd.pbd.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionGrants;

/** Inviting suppliers to the mall saves one audit bill each and marks them entered. */
class MalSupInvitePluginTest {
    /**
     * Opens a new invite form and adds one entry row per supplier id, setting the number field of
     * row i to that id.
     */
    private static FormView invite(long... suppliers) {
        FormView form = new FormHost().openForm("bd_malsupinvite");
        for (int i = 0; i < suppliers.length; i++) {
            form.getModel().createNewEntryRow("entryentity");
            form.setValue("number", suppliers[i], i);
        }
        return form;
    }

    @Test
    void yesSavesAuditsAndMarksSuppliers() {
        DynamicObject partner = Records.save("bd_bizpartner", "number", "P1");
        DynamicObject org = Records.save("bos_org", "number", "O1");
        // s1 and s2 belong to org O1, which user 5 may view. The third supplier belongs to O2.
        long s1 = Records.id(Records.save("bd_malsupplier", "mallstatus", "A", "bizpartner", partner, "createorg", org));
        long s2 = Records.id(Records.save("bd_malsupplier", "mallstatus", "A", "bizpartner", partner, "createorg", org));
        Records.save("bd_malsupplier", "mallstatus", "A", "bizpartner", partner, "createorg", Records.save("bos_org", "number", "O2"));
        RequestContext.get().setUserId("5");
        PermissionGrants.grant(5L, Records.id(org), "app", "bd_malsupplier", "view");

        FormView empty = invite();
        // Confirm on an empty list returns false and reports an error.
        assertFalse(empty.itemClick("confirm"));
        assertEquals(List.of("请至少选择一个供应商"), empty.getErrors());

        FormView form = invite(s1);
        form.getModel().createNewEntryRow("entryentity");
        // The picker on row 1 offers s2 alone. s1 is already on row 0, and the third supplier is
        // in O2, where user 5 holds no view grant.
        assertEquals(List.of(s2), form.pickerRows(form.openF7("number", 1)).stream().map(Records::id).toList());
        form.setValue("number", s2, 1);
        assertTrue(form.itemClick("confirm"));
        form.answerConfirm(MessageBoxResult.Yes);
        assertTrue(form.isClosed());
        // One audit bill for each of the two invited suppliers.
        assertEquals(2, QueryServiceHelper.query("pmm_supplieraudit", "id", null).size());
        for (long s : new long[]{s1, s2}) {
            assertEquals("B", Records.load("bd_malsupplier", s).getString("mallstatus"));
            assertNotNull(Records.load("bd_malsupplier", s).get("malldate"));
        }
    }

    @Test
    void failedSaveShowsMessagesAndChangesNothing() {
        // A supplier saved without a bizpartner, so its audit bill fails to save.
        long noPartner = Records.id(Records.save("bd_malsupplier", "mallstatus", "A"));
        FormView form = invite(noPartner);
        form.itemClick("confirm");
        form.answerConfirm(MessageBoxResult.Yes);
        assertEquals(1, form.getMessages().size());
        // The message begins with this text and a line break, followed by the save errors; no bill
        // is kept and the supplier's status stays "A".
        assertTrue(form.getMessages().get(0).startsWith("入驻审批单生成报错了，将停止邀请，解决错误，再发起邀请\n"));
        assertFalse(form.isClosed());
        assertTrue(QueryServiceHelper.query("pmm_supplieraudit", "id", null).isEmpty());
        assertEquals("A", Records.load("bd_malsupplier", noPartner).getString("mallstatus"));
    }
}
