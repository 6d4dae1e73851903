/*
 * Checks that tblnew on the bd_qualificationtype list is refused with the pick-a-leaf tip while no
 * tree node is selected, and opens one form once the saved group's node is clicked.
 */
package kd.bd.pbd.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** Adding a qualification type needs a non-root node, else the tip. */
class PbdQualificationTypeListTest {
    @Test
    void typeTreeNeedsANode() {
        String group = String.valueOf(Records.id(Records.save("bd_qualificationtypegroup", "number", "G")));
        FormView list = new FormHost().openList("bd_qualificationtype");

        assertFalse(list.itemClick("tblnew"));
        assertEquals(List.of("请在左树选择合适的资料分类（叶节点），再新增或修改资料。"), list.getTips());
        // Node ids are the group's primary key as a string.
        list.treeNodeClick(group);
        assertTrue(list.itemClick("tblnew"));
        assertEquals(1, list.getShownForms().size());
    }
}
