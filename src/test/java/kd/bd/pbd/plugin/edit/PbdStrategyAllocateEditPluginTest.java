/*
 * Walks bd_strategy_allocate, opened from a bd_srcstrategy_sch scheme, through its submit checks
 * and then a successful submit. The successful submit creates one bd_srcstrategy bill per category
 * row. Errors build up across three failing submits: one before the permission grant, one with no
 * rows, and one with an empty second row. The category and material pickers are also checked to
 * exclude values used on other rows, and categories outside the scheme's standard or create org.
 */
package kd.bd.pbd.plugin.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionGrants;

/** Quick allocation submits one strategy bill per category row, after its checks. */
class PbdStrategyAllocateEditPluginTest {
    @Test
    void submitBuildsOneBillPerRowAfterItsChecks() {
        // User 11 is the id the permission grant below is issued to.
        RequestContext.get().setUserId("11");
        DynamicObject org = Records.save("bos_org", "number", "O1", "name", "Org");
        DynamicObject otherOrg = Records.save("bos_org", "number", "O2", "name", "Other");
        DynamicObject standard = Records.save("bd_materialgroupstandard", "number", "ST", "billformid", "bd_srcstrategy");
        DynamicObject otherStandard = Records.save("bd_materialgroupstandard", "number", "ST2");
        DynamicObject steel = Records.save("bd_materialgroup", "number", "C1", "name", "Steel", "standard", standard, "createorg", org);
        DynamicObject wood = Records.save("bd_materialgroup", "number", "C2", "name", "Wood", "standard", standard, "createorg", org);
        // Glass has another standard and Stone another create org, so both stay out of the
        // category picker. That leaves only Wood once Steel is used on row 0.
        Records.save("bd_materialgroup", "number", "C3", "name", "Glass", "standard", otherStandard, "createorg", org);
        Records.save("bd_materialgroup", "number", "C4", "name", "Stone", "standard", standard, "createorg", otherOrg);
        long scheme = Records.id(Records.save("bd_srcstrategy_sch", "number", "SCH", "name", "Sch", "status", "C", "enable", "1", "createorg", org));
        FormView form = new FormHost().openForm("bd_strategy_allocate", null,
                Map.of("createOrg", org.getPkValue(), "billId", scheme, "entity", "bd_srcstrategy_sch"), null);
        assertEquals(org.getPkValue(), ((DynamicObject) form.getValue("org")).getPkValue());
        form.setValue("type", "1");

        // This submit runs before any grant and raises the first error. After the grant, the
        // submit with no rows raises the second error. The submit with an empty row 1 raises the
        // third, which names row 2.
        form.invokeOperation("submit");
        PermissionGrants.grant(11L, Records.id(org), "32WSHW0OE+O7", "bd_srcstrategy_sch", "38H=V==JHAKQ");
        form.invokeOperation("submit");
        form.getModel().createNewEntryRow("entryentity");
        form.setValue("category", steel.getPkValue(), 0);
        form.getModel().createNewEntryRow("entryentity");
        form.invokeOperation("submit");
        assertEquals(List.of("无“快速分配”权限，请联系管理员授权。", "请输入品类信息。", "第2行,请选择品类信息。"), form.getErrors());

        assertEquals(List.of(wood.getPkValue()), form.pickerRows(form.openF7("category", 1)).stream().map(DynamicObject::getPkValue).toList());
        form.setValue("category", wood.getPkValue(), 1);
        long bolt = Records.id(Records.save("bd_material", "number", "M1", "name", "Bolt"));
        long nut = Records.id(Records.save("bd_material", "number", "M2", "name", "Nut"));
        form.setValue("material", bolt, 0);
        assertEquals(List.of(nut), form.pickerRows(form.openF7("material", 1)).stream().map(DynamicObject::getPkValue).toList());
        // The setting is restored in finally, so a failing submit cannot leave it in place for
        // later code. Under this setting the new bills are expected to carry ctrlstrategy 2.
        BaseDataServiceHelper.setCtrlStrategy("bd_srcstrategy", ",2,3");
        try {
            form.invokeOperation("submit");
        } finally {
            BaseDataServiceHelper.setCtrlStrategy("bd_srcstrategy", null);
        }
        // Bills are read back sorted by name, so Sch-Steel comes before Sch-Wood. Each name joins
        // the scheme name and the row's category name with a hyphen.
        List<DynamicObject> bills = QueryServiceHelper.query("bd_srcstrategy", "number,name,status,ctrlstrategy,schema,org,category", null, "name");
        assertEquals(List.of("Sch-Steel", "Sch-Wood"), bills.stream().map(b -> b.getString("name")).toList());
        DynamicObject bill = bills.get(0);
        // Each new bill is expected to have status B and to point at the scheme, the form's org
        // and its own row's category.
        assertEquals(List.of("B", "2", scheme, org.getPkValue(), steel.getPkValue()),
                List.of(bill.getString("status"), bill.getString("ctrlstrategy"), bill.get("schema"), bill.get("org"), bill.get("category")));
        // A single message lists both bill numbers, separated by a comma, in the same name order.
        assertEquals(List.of("已生成下游单据，单据编号:" + bills.get(0).getString("number") + "," + bills.get(1).getString("number") + "。"), form.getMessages());
    }
}
