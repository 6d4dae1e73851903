/*
 * Checks the bd_malsupplier list as seen by salesperson user 9. Only suppliers with status "B" or
 * "D" in the person's scope and class are listed, and the new, edit and delete buttons are hidden.
 * The name link opens the supplier bill, or for a supplier with an srm_supplierinfo record, that
 * record. The import operation opens the invite page, and closing it reloads the list.
 */
package kd.bd.pbd.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.context.RequestContext;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.DataStore;

/** Mall suppliers in the salesperson's scope and class; name link; import opens the invite page. */
class MalSupplierListTest {
    @Test
    void listsLinksAndInvites() {
        DynamicObject group = Records.save("bd_suppliergroup", "number", "G1");
        long inScope = Records.id(Records.save("bd_malsupplier", "name", "S1", "mallstatus", "B", "group", group));
        long registered = Records.id(Records.save("bd_malsupplier", "name", "S2", "mallstatus", "D", "group", group));
        // S3 with status "A" and S4 with status "C" share group G1 but are not in the scope and
        // are not listed.
        Records.save("bd_malsupplier", "name", "S3", "mallstatus", "A", "group", group);
        Records.save("bd_malsupplier", "name", "S4", "mallstatus", "C", "group", group);
        // otherClass is in the person's scope but has status "C" and another group, and is left
        // out of the list.
        long otherClass = Records.id(Records.save("bd_malsupplier", "name", "S5", "mallstatus", "C", "group", Records.save("bd_suppliergroup")));
        // A person record for user 9 carrying only the class G1 in supclass.
        DynamicObject classOnly = Records.save("pur_bizperson", "user", 9L);
        classOnly.getDynamicObjectCollection("supclass").addNew().set("fbasedataid", group);
        DataStore.save(classOnly);
        // A second person record for user 9 carrying the three suppliers in supscope.
        DynamicObject person = Records.save("pur_bizperson", "user", 9L);
        person.getDynamicObjectCollection("supscope").addNew().set("fbasedataid", inScope);
        person.getDynamicObjectCollection("supscope").addNew().set("fbasedataid", registered);
        person.getDynamicObjectCollection("supscope").addNew().set("fbasedataid", otherClass);
        DataStore.save(person);
        long info = Records.id(Records.save("srm_supplierinfo", "supplier", registered));
        RequestContext.get().setUserId("9");
        FormView list = new FormHost().openList("bd_malsupplier");

        // Only S1 (status "B") and S2 (status "D") are listed, in that order.
        assertEquals(List.of(inScope, registered), list.getListRows().stream().map(Records::id).toList());
        assertFalse(list.isVisible("btnnew") || list.isVisible("btnedit") || list.isVisible("btndel"));

        // Row 0 opens bd_supplier with the mall supplier's own key. Row 1 has an srm_supplierinfo
        // record and opens that record by its key.
        list.clickHyperLink("name", 0);
        list.clickHyperLink("name", 1);
        List<BillShowParameter> shown = list.getShownForms().stream().map(BillShowParameter.class::cast).toList();
        assertEquals(List.of("bd_supplier", "srm_supplierinfo"), shown.stream().map(BillShowParameter::getFormId).toList());
        assertEquals(List.of(inScope, info), shown.stream().map(BillShowParameter::getPkId).toList());

        list.invokeOperation("import");
        assertEquals("bd_malsupinvite", list.getChildView().getFormId());
        // Setting inScope back to status "A" while the invite page is open shows the list is
        // reloaded when that page closes.
        DynamicObject invited = Records.load("bd_malsupplier", inScope);
        invited.set("mallstatus", "A");
        DataStore.save(invited);
        list.closeShownForm(null);
        assertEquals(List.of(registered), list.getListRows().stream().map(Records::id).toList());
    }
}
