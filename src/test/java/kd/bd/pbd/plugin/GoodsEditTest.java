/*
 * Opens goods class forms from the class list under standard ZJ. A new class takes the list's
 * standard, its parent picker offers only A and B of that standard, and saving stores the default
 * self-classification text. With the list switched to a disabled standard, a new class is refused
 * and its form closes. A class of another standard opens locked, while one of ZJ keeps its save
 * button.
 */
package kd.bd.pbd.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** A goods class form opened from the class list. */
class GoodsEditTest {
    static final long ZJ = GoodsListTest.ZJ;

    @Test
    void newClassKeepsToTheListsStandard() {
        Records.save("bd_goodsclassstandard", "id", ZJ, "number", "00000801", "enable", "1");
        DynamicObject off = Records.save("bd_goodsclassstandard", "number", "OFF", "enable", "0");
        DynamicObject a = GoodsListTest.cls("A", 1, null, ZJ);
        DynamicObject b = GoodsListTest.cls("B", 2, a, ZJ);
        GoodsListTest.cls("C", 3, b, ZJ);
        // X belongs to the disabled standard OFF; it is left out of the parent picker and later
        // opens locked.
        DynamicObject foreign = GoodsListTest.cls("X", 2, null, off.getPkValue());
        FormView list = new FormHost().openList("mdr_goodsclass");
        list.itemClick("tblnew");
        FormView form = list.getChildView();
        assertEquals(ZJ, ((DynamicObject) form.getValue("standard")).getLong("id"));
        // C is not offered even though it shares the standard.
        assertEquals(List.of("A", "B"), form.pickerRows(form.openF7("parent")).stream()
                .map(d -> d.getString("number")).collect(Collectors.toList()));
        form.setValue("number", "D");
        form.setValue("name", "D");
        form.setValue("level", 3);
        form.setValue("parent", b.getPkValue());
        form.clickButton("btnsave");
        Object saved = form.getModel().getDataEntity().getPkValue();
        assertEquals("未对应", Records.load("mdr_goodsclass", saved).getString("selfclassification"));

        // Switching the list's standard combo to OFF makes the next new class use a disabled
        // standard.
        list.setValue("cmbstandardlst", off.getPkValue().toString());
        FormView refused = list.openBill(BillOperationStatus.ADDNEW, null);
        refused.invokeOperation("new");
        assertEquals(List.of("商品分类标准使用状态为禁用，不允许新增商品分类。"), refused.getMessages());
        assertTrue(refused.isClosed());

        FormView locked = list.openBill(BillOperationStatus.EDIT, foreign.getPkValue());
        assertFalse(locked.isEnabled("number") || locked.isEnabled("parent") || locked.isVisible("btnsave") || locked.isVisible("btnsaveandnew"));
        assertTrue(list.openBill(BillOperationStatus.EDIT, a.getPkValue()).isVisible("btnsave"));
    }
}
