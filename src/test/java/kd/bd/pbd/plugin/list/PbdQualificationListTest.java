/*
 * Drives the bd_qualification_config list as user 4, with two rules checked in order. First,
 * tblnew is refused with a permission tip until PermissionGrants gives that user the new-item
 * right. Then adddata is refused until a company-type node is clicked, after which it opens
 * bd_batch_add_quaconfig with the node id as companyId, and closing that form reloads the list.
 * The second test checks that btnok returns data and closes the list only when every required row
 * is selected.
 */
package kd.bd.pbd.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.permission.PermissionGrants;

/** Adding needs the new permission and a non-root node; adddata opens the batch add; returning data needs every required row. */
class PbdQualificationListTest {
    @Test
    void addingNeedsPermissionAndNode() {
        DynamicObject company = Records.save("bd_companytype", "name", "Maker");
        // No node is selected either, so the permission tip alone on the first click shows that
        // permission is checked before the node.
        RequestContext.get().setUserId("4");
        FormView list = new FormHost().openList("bd_qualification_config");

        assertFalse(list.itemClick("tblnew"));
        assertEquals(List.of("无\"资质类型配置\"的\"新增\"权限，请联系管理员。"), list.getTips());
        PermissionGrants.grant(4L, 0L, PbdQualificationList.SRM_APP_ID, "bd_qualification_config", PermissionGrants.NEW_ITEM);
        assertFalse(list.itemClick("adddata"));
        // get(1), because the permission tip from the first click is still held in the tips.
        assertEquals("请选择一个供货类型再新增。", list.getTips().get(1));

        list.treeNodeClick(String.valueOf(Records.id(company)));
        assertTrue(list.itemClick("adddata"));
        FormShowParameter batch = list.getShownForms().get(0);
        assertEquals("bd_batch_add_quaconfig", batch.getFormId());
        assertEquals(String.valueOf(Records.id(company)), batch.getCustomParam("companyId"));
        // Saved while the batch form is open, so the row can only appear through the reload that
        // closing triggers.
        Records.save("bd_qualification_config", "group", company);
        list.closeShownForm(null);
        assertEquals(1, list.getListRows().size());
    }

    @Test
    void returningDataNeedsEveryRequiredRow() {
        long required = Records.id(Records.save("bd_qualification_config", "required", true));
        long optional = Records.id(Records.save("bd_qualification_config", "required", false));
        FormView list = new FormHost().openList("bd_qualification_config");

        // Selecting only the optional row leaves the required one out, so btnok is refused.
        list.selectRows(optional);
        assertFalse(list.clickButton("btnok"));
        assertEquals(List.of("存在必录资质未选择，请先选择所有必录资质。"), list.getTips());
        list.selectRows(required, optional);
        assertTrue(list.clickButton("btnok"));
        assertTrue(list.isClosed());
    }
}
