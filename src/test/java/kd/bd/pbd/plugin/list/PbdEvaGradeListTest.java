/*
 * Checks the pb_evagrade list, named in code pbd_evagrade: its left tree holds only the group
 * saved with number evatype, and the three buttons btnnew, btnedit and btndel stay hidden. tblnew
 * is refused with a tip until a tree node is clicked, after which it opens one form.
 */
package kd.bd.pbd.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.entity.tree.TreeNode;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** Adding needs a non-root node; the grade tree keeps to group evatype and hides its buttons. */
class PbdEvaGradeListTest {
    @Test
    void gradeTreeKeepsToEvatypeAndNeedsANode() {
        // The group's id is turned into a string because tree node ids are compared as strings.
        String evatype = String.valueOf(Records.id(Records.save("pbd_evagradegroup", "number", "evatype")));
        // A second group, which the tree must leave out.
        Records.save("pbd_evagradegroup", "number", "other");
        FormView list = new FormHost().openList("pbd_evagrade");

        assertEquals(List.of(evatype), list.getTreeListView().getTreeModel().getRoot().getChildren().stream().map(TreeNode::getId).toList());
        assertFalse(list.isVisible("btnnew") || list.isVisible("btnedit") || list.isVisible("btndel"));
        assertFalse(list.itemClick("tblnew"));
        assertEquals(List.of("请在左树选择合适的节点，再 新增 或 修改资料。"), list.getTips());
        list.treeNodeClick(evatype);
        assertTrue(list.itemClick("tblnew"));
        assertEquals(1, list.getShownForms().size());
    }
}
