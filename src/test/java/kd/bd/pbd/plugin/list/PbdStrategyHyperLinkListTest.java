/*
 * Checks the hyperlink columns of the bd_purstrategy and bd_centralpurchaselist lists. Clicking a
 * scheme name opens the linked bill, bd_purstrategy_sch or bd_purchaseorg_sch, in view mode with
 * its primary key. assertShown requires that exactly one form was shown and checks its form id,
 * status and key.
 */
package kd.bd.pbd.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;

/** The scheme-name links of the strategy lists open the scheme bill in view mode. */
class PbdStrategyHyperLinkListTest {
    @Test
    void schemeLinksOpenTheSchemeInViewMode() {
        long purSch = Records.id(Records.save("bd_purstrategy_sch", "number", "PS1", "name", "Pur scheme"));
        long orgSch = Records.id(Records.save("bd_purchaseorg_sch", "number", "OS1", "name", "Org scheme"));
        Records.save("bd_purstrategy", "number", "P1", "schema", purSch);
        // The org scheme sits on an entry row, so the bill is built with newDynamicObject and an
        // entryentity row before DataStore saves it.
        DynamicObject central = BusinessDataServiceHelper.newDynamicObject("bd_centralpurchaselist");
        central.getDynamicObjectCollection("entryentity").addNew().set("orgsch", orgSch);
        DataStore.save(central);

        FormView purList = new FormHost().openList("bd_purstrategy");
        purList.clickHyperLink("schema_name", 0);
        assertShown(purList, "bd_purstrategy_sch", purSch);

        FormView centralList = new FormHost().openList("bd_centralpurchaselist");
        // Unlike the head column above, this entry-field link is clicked with two indexes, both 0
        // for the only row.
        centralList.clickHyperLink("orgsch_name", 0, 0);
        assertShown(centralList, "bd_purchaseorg_sch", orgSch);
    }

    private static void assertShown(FormView list, String formId, long pk) {
        List<?> shown = list.getShownForms();
        assertEquals(1, shown.size());
        BillShowParameter bill = (BillShowParameter) shown.get(0);
        assertEquals(formId, bill.getFormId());
        assertEquals(OperationStatus.VIEW, bill.getStatus());
        // The key is read through Number so that an Integer or a Long pk both compare with the
        // long id.
        assertEquals(pk, ((Number) bill.getPkId()).longValue());
    }
}
