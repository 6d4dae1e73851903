/*
 * Checks that importing a goods-class row into mdr_goodsclass binds its parent only by looking the
 * parent number up inside the row's own standard. Two standards are saved: the first holds a
 * level-2 class P2 and a level-3 class P3, and the second holds a level-2 class Q2. One FormHost
 * then imports three rows. The row with parent P2 is accepted and keeps that parent. The row
 * naming Q2 is refused as not found. The row naming P3 is refused because P3 is a third-level
 * class.
 */
package kd.bd.pbd.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormHost;

/** An imported class's parent number is looked up inside the row's standard. */
class GoodsInquiryImportOpTest {
    /**
     * Builds one import row: the standard and the parent are nested maps keyed by "number", the
     * form importRow reads for reference fields, and the name repeats the class number.
     */
    private static Map<String, Object> row(String standard, String number, String parent) {
        Map<String, Object> row = new HashMap<>();
        row.put("number", number);
        row.put("name", number);
        // Map.of gives an immutable map, so it is copied into a HashMap to leave the nested value
        // mutable.
        row.put("standard", new HashMap<>(Map.of("number", standard)));
        row.put("parent", new HashMap<>(Map.of("number", parent)));
        return row;
    }

    @Test
    void parentIsBoundOrTheRowIsRefused() {
        DynamicObject own = Records.save("bd_goodsclassstandard", "number", "G11-A");
        DynamicObject other = Records.save("bd_goodsclassstandard", "number", "G11-B");
        DynamicObject level2 = Records.save("mdr_goodsclass", "number", "P2", "level", 2, "standard", own);
        Records.save("mdr_goodsclass", "number", "P3", "level", 3, "standard", own);
        // Q2 has the right level but sits under the other standard, so refusing it shows the
        // lookup is scoped by standard and not by number alone.
        Records.save("mdr_goodsclass", "number", "Q2", "level", 2, "standard", other);
        FormHost host = new FormHost();

        FormHost.ImportResult bound = host.importRow("mdr_goodsclass", row("G11-A", "C1", "P2"));
        assertTrue(bound.isAccepted());
        // The saved class is reloaded from the store, so this checks the persisted parent
        // reference points at P2's primary key, not just that the row was accepted.
        assertEquals(level2.getPkValue(), Records.load("mdr_goodsclass", bound.getPkValue()).getDynamicObject("parent").getPkValue());

        FormHost.ImportResult missing = host.importRow("mdr_goodsclass", row("G11-A", "C2", "Q2"));
        assertFalse(missing.isAccepted());
        assertEquals(List.of("商品标准分类编码为:G11-A的上级分类编码Q2不存在。"), missing.getLogs());

        // P3 exists in the right standard, so only its level 3 can cause this refusal, which asks
        // for a second-level parent instead.
        FormHost.ImportResult leaf = host.importRow("mdr_goodsclass", row("G11-A", "C3", "P3"));
        assertFalse(leaf.isAccepted());
        assertEquals(List.of("商品标准分类编码为:G11-A的上级分类编码P3是三级商品分类,请选择二级分类编码。"), leaf.getLogs());
    }
}
