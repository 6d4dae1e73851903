/*
 * Tests the pur_supuser tree list from the purchaser's side. The tree shows only partner P,
 * leaving out partners that are disabled, unaudited (status A) or of partnerrole 2. Clicking P
 * lists its usertype 3 users. The test then opens the three permission pages for 101 with openFrom
 * PUR, disables 101 through tbldisable, and deletes it after a confirm.
 */
package kd.bd.pbd.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** The purchaser's supplier user tree list on pur_supuser (PbdSupplierUserList). */
class PbdSupplierUserListTest {
    @Test
    void usersOfSupplierPartnersArePermittedDisabledAndDeleted() {
        DynamicObject partner = Records.save("bd_bizpartner", "name", "P", "partnerrole", "1", "enable", "1", "status", "C");
        Records.save("bd_bizpartner", "name", "Off", "partnerrole", "1", "enable", "0", "status", "C");
        Records.save("bd_bizpartner", "name", "Draft", "partnerrole", "1", "enable", "1", "status", "A");
        Records.save("bd_bizpartner", "name", "Customer", "partnerrole", "2", "enable", "1", "status", "C");
        Records.save("pur_supuser", "id", 100L, "name", "Ann", "phone", "1", "bizpartner", partner, "isadmin", "1", "usertype", "3", "enable", "1");
        Records.save("pur_supuser", "id", 101L, "name", "Bob", "phone", "2", "bizpartner", partner, "usertype", "3", "enable", "1");
        // Another usertype, so not listed under P.
        Records.save("pur_supuser", "id", 102L, "bizpartner", partner, "usertype", "2");
        // Its linkman is Bob. Disabling Bob is expected to move the linkman to Ann.
        DynamicObject info = Records.save("srm_supplierinfo", "bizpartner", partner, "linkman", "Bob", "phone", "2");
        FormView list = new FormHost().openList("pur_supuser");

        TreeNode root = list.getTreeListView().getTreeModel().getRoot();
        assertEquals(List.of("P"), root.getChildren().stream().map(TreeNode::getText).toList());
        list.treeNodeClick(String.valueOf(partner.getPkValue()));
        assertEquals(List.of(100L, 101L), list.getListRows().stream().map(Records::id).toList());

        // Both clicks with no selection give the same select-one-row message.
        list.itemClick("tblimpowerdirect");
        list.itemClick("deleteuser");
        assertEquals(List.of("请选择一条数据进行操作。", "请选择一条数据进行操作。"), list.getMessages());
        list.selectRows(101L);
        list.itemClick("tblimpowerdirect");
        list.itemClick("tblimpowerrole");
        list.itemClick("tblcopyperm");
        List<FormShowParameter> shown = list.getShownForms();
        // Permissions are copied through supplieruser_copyperm here, not bos_copyperm as on the
        // supplier-side list.
        assertEquals(List.of("scp_supuserperm", "scp_perm_user_assignrole", "supplieruser_copyperm"),
                shown.stream().map(FormShowParameter::getFormId).toList());
        shown.forEach(p -> assertEquals(101L, p.getCustomParam("paramUserId")));
        assertEquals("PUR", shown.get(0).getCustomParam("openFrom"));

        // tbldisable writes enable 0 at once, with no confirm, and the linkman passes to Ann.
        list.itemClick("tbldisable");
        assertEquals("0", Records.load("pur_supuser", 101L).getString("enable"));
        assertEquals("Ann", Records.load("srm_supplierinfo", info.getPkValue()).getString("linkman"));

        list.itemClick("deleteuser");
        // The delete waits for the confirm. Yes removes the row and reloads the list.
        list.answerConfirm(MessageBoxResult.Yes);
        assertNull(Records.load("pur_supuser", 101L));
        assertEquals(List.of("删除成功。"), list.getSuccesses());
        assertEquals(List.of(100L), list.getListRows().stream().map(Records::id).toList());
    }
}
