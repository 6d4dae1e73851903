package kd.bd.pbd.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** New on a role list opens its role edit form; the app pickers keep to the cloud's apps; a new SCP role gets type 3. */
class RoleEditPluginTest {
    private static Set<Object> picked(FormView form, String field) {
        Set<Object> ids = new HashSet<>();
        form.pickerRows(form.openF7(field)).forEach(r -> ids.add(r.getPkValue()));
        return ids;
    }

    /** The role form that new on the list opens. */
    private static FormView added(FormHost host, String list) {
        FormView roles = host.openList(list);
        roles.itemClick("tblnew");
        return roles.getChildView();
    }

    @Test
    void pickersKeepToTheCloudsApps() {
        // Only DRP1 carries the cloud value the pickers filter on; FI1 belongs to another cloud.
        Records.save("bos_devportal_bizapp", "id", "DRP1", "number", "dbd", "cloud", "d746ccf2000145ac");
        Records.save("bos_devportal_bizapp", "id", "FI1", "number", "gl", "cloud", "FI");
        FormHost host = new FormHost();

        FormView drp = added(host, "drp_role_list");
        assertEquals("drp_perm_role_edit", drp.getFormId());
        assertEquals(Set.of("DRP1"), picked(drp, "bizapp"));
        FormView scp = added(host, "scp_role_list");
        assertEquals("scp_role_edit", scp.getFormId());
        // A new SCP role is given type "3".
        assertEquals("3", scp.getValue("type"));
        assertEquals(Set.of("DRP1"), picked(scp, "bizapp"));
        // The bizdomain picker is held to the same cloud as bizapp.
        assertEquals(Set.of("DRP1"), picked(scp, "bizdomain"));
    }
}
