/*
 * Tests the scp_supuser list from a supplier user's side. users() saves two partners and four
 * pur_supuser rows, and only 100 and 101 are expected in the list. Those are the usertype 3 users
 * of partner P, and 100 is P's admin. The first test follows admin 100 through the permission
 * pages, bill opening, refusals on its own row and a confirmed delete. The second checks that a
 * non-admin and a user bound to no partner are stopped with messages and shown no form.
 */
package kd.bd.pbd.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.QueryServiceHelper;

/** The supplier's user list on scp_supuser (PbdScpSupplierUserList). */
class PbdScpSupplierUserListTest {
    /**
     * Partner P of the logged-in users, saved afresh before each test.
     */
    private DynamicObject partner;

    /**
     * Runs before each test. User 102 has another usertype and 103 another partner, so neither
     * should be listed.
     */
    @BeforeEach
    void users() {
        partner = Records.save("bd_bizpartner", "name", "P", "issupplier", "1");
        DynamicObject other = Records.save("bd_bizpartner", "name", "Q", "issupplier", "1");
        Records.save("pur_supuser", "id", 100L, "name", "Ann", "phone", "1", "bizpartner", partner, "isadmin", "1", "usertype", "3", "enable", "1");
        Records.save("pur_supuser", "id", 101L, "name", "Bob", "phone", "2", "bizpartner", partner, "isadmin", "0", "usertype", "3", "enable", "1");
        Records.save("pur_supuser", "id", 102L, "bizpartner", partner, "usertype", "2");
        Records.save("pur_supuser", "id", 103L, "bizpartner", other, "usertype", "3");
    }

    /**
     * Primary keys of the list rows in shown order, for comparing with lists of ids.
     */
    private static List<Object> rows(FormView list) {
        return list.getListRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    void adminOpensPermissionPagesAndDeletesAUser() {
        // A platform user and a permission row for 101, so the delete can be seen to remove them
        // as well.
        Records.save("bos_user", "id", 101L, "name", "Bob");
        Records.save("perm_userperm", "user", 101L);
        // Supplier info whose linkman and phone match Bob. After Bob is deleted the linkman is
        // expected to be Ann, the partner's remaining user.
        DynamicObject info = Records.save("srm_supplierinfo", "bizpartner", partner, "linkman", "Bob", "phone", "2");
        RequestContext.get().setUserId("100");
        FormView list = new FormHost().openList("scp_supuser");
        assertEquals(List.of(100L, 101L), rows(list));

        // With no row selected, the click yields only the select-one-row message.
        list.itemClick("tblimpowerdirect");
        assertEquals(List.of("请选择一条数据进行操作。"), list.getMessages());
        list.selectRows(101L);
        list.itemClick("tblimpowerdirect");
        list.itemClick("tblimpowerrole");
        list.itemClick("tblcopyperm");
        List<FormShowParameter> shown = list.getShownForms();
        assertEquals(List.of("scp_supuserperm", "scp_perm_user_assignrole", "bos_copyperm"),
                shown.stream().map(FormShowParameter::getFormId).collect(Collectors.toList()));
        // All three pages receive the selected user's id as paramUserId.
        shown.forEach(p -> assertEquals(101L, p.getCustomParam("paramUserId")));
        // This list passes openFrom SCP, where the purchaser's list passes PUR.
        assertEquals("SCP", shown.get(0).getCustomParam("openFrom"));
        assertNotNull(list.openBill(BillOperationStatus.EDIT, 101L));
        assertNotNull(list.openBill(BillOperationStatus.VIEW, 101L));
        list.itemClick("tblnew");
        assertEquals(OperationStatus.ADDNEW, list.getChildView().getFormShowParameter().getStatus());

        // The admin selects its own row, so delete and disable are refused. subList(1, 3) skips
        // the earlier select-one-row message.
        list.selectRows(100L);
        list.itemClick("deleteuser");
        list.itemClick("bardisable");
        assertEquals(List.of("不能删除自己", "不能禁用自己"), list.getMessages().subList(1, 3));

        list.selectRows(101L);
        list.itemClick("deleteuser");
        // Answering No keeps the user, and the next deleteuser click asks again.
        list.answerConfirm(MessageBoxResult.No);
        assertNotNull(Records.load("pur_supuser", 101L));
        list.itemClick("deleteuser");
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of("删除成功。"), list.getSuccesses());
        // The list is reloaded after the delete, leaving only the admin.
        assertEquals(List.of(100L), rows(list));
        assertNull(Records.load("bos_user", 101L));
        // A null filter queries every perm_userperm row, so zero means the permission row of 101
        // went with the user.
        assertEquals(0, QueryServiceHelper.query("perm_userperm", "id", null).size());
        assertEquals("Ann", Records.load("srm_supplierinfo", info.getPkValue()).getString("linkman"));
    }

    @Test
    void aNonAdminOrAnUnboundUserIsStopped() {
        // User 101 is not an admin, so every action below is refused.
        RequestContext.get().setUserId("101");
        FormView list = new FormHost().openList("scp_supuser");
        // openBill gives null when the edit or add is refused.
        assertNull(list.openBill(BillOperationStatus.EDIT, 100L));
        assertNull(list.openBill(BillOperationStatus.ADDNEW, null));
        list.selectRows(100L);
        // Each item adds one message in this order, after the two from the openBill calls above.
        for (String item : List.of("tblimpowerdirect", "deleteuser", "setstaff", "cancelstaff", "barenable", "bardisable")) {
            list.itemClick(item);
        }
        assertEquals(List.of("您不是被编辑用户的供应商管理员，不允许编辑", "您不是供应商管理员，不允许新增供应商用户",
                "您不是被授权用户的管理员，不允许授权", "您不是供应商管理员，不允许删除供应商用户", "您不是供应商管理员，不允许设置客服",
                "您不是供应商管理员，不允许取消客服", "您不是供应商管理员，不允许启用供应商用户", "您不是供应商管理员，不允许禁用供应商用户"),
                list.getMessages());
        assertEquals(List.of(), list.getShownForms());

        // No pur_supuser row has id 200, so this user is bound to no partner.
        RequestContext.get().setUserId("200");
        FormView unbound = new FormHost().openList("scp_supuser");
        unbound.itemClick("tblnew");
        assertEquals(List.of("当前登录用户未绑定商务伙伴，请联系管理员添加"), unbound.getMessages());
        assertEquals(List.of(), unbound.getShownForms());
    }
}
