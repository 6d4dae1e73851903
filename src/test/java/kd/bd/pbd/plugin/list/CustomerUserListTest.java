/*
 * Checks the drp_customer_user list. Only user types 4 and 2 are listed, newest createtime first.
 * Deleting a row whose user is linked to a dbd_drp_user record asks for confirmation first, while
 * other rows are deleted at once.
 */
package kd.bd.pbd.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** The customer user list shows types 4 or 2, newest first; deleting a channel user's user asks first. */
class CustomerUserListTest {
    @Test
    void listsNewestFirstAndAsksBeforeDeletingChannelUsers() {
        long channelUser = Records.id(Records.save("bos_user", "usertype", "4"));
        long customer = Records.id(Records.save("mdr_customer", "name", "North"));
        Records.save("dbd_drp_user", "sysuser", channelUser, "owner", customer);
        Object older = Records.save("drp_customer_user", "usertype", "4", "user", channelUser, "createtime", new Date(1000L)).getPkValue();
        Object newer = Records.save("drp_customer_user", "usertype", "2", "createtime", new Date(2000L)).getPkValue();
        // The type 1 record has the latest createtime yet must be excluded from the list.
        Records.save("drp_customer_user", "usertype", "1", "createtime", new Date(3000L));
        FormView list = new FormHost().openList("drp_customer_user");
        List<Object> rows = new ArrayList<>();
        list.getListRows().forEach(r -> rows.add(r.getPkValue()));
        assertEquals(List.of(newer, older), rows);

        // The newer row has no user, so no dbd_drp_user link exists and it is deleted without a
        // prompt.
        list.selectRows(newer);
        list.itemClick("tbldel");
        assertNull(Records.load("drp_customer_user", newer));
        assertEquals(List.of("删除成功"), list.getSuccesses());

        list.selectRows(older);
        list.itemClick("tbldel");
        // Answering No keeps the record. The second delete raises a second confirm, index 1 in
        // getConfirms, and answering Yes removes the record.
        list.answerConfirm(MessageBoxResult.No);
        assertNotNull(Records.load("drp_customer_user", older));
        list.itemClick("tbldel");
        assertEquals("已经存在渠道用户，是否删除？", list.getConfirms().get(1).getMessage());
        list.answerConfirm(MessageBoxResult.Yes);
        assertNull(Records.load("drp_customer_user", older));
        assertEquals(List.of("删除成功", "删除成功"), list.getSuccesses());
    }
}
