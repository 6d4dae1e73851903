package kd.bd.pbd.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** D7: the role edit forms' app pickers keep to their cloud's apps; a new SCP role gets type 3. */
class RoleEditPluginTest {
    private static Set<Object> picked(FormView form, String field) {
        Set<Object> ids = new HashSet<>();
        form.pickerRows(form.openF7(field)).forEach(r -> ids.add(r.getPkValue()));
        return ids;
    }

    @Test
    void pickersKeepToTheCloudsApps() {
        Records.save("bos_devportal_bizapp", "id", "DRP1", "number", "dbd", "cloud", "d746ccf2000145ac");
        Records.save("bos_devportal_bizapp", "id", "SCM1", "number", "sou", "cloud", "SCM");
        Records.save("bos_devportal_bizapp", "id", "FI1", "number", "gl", "cloud", "FI");
        FormHost host = new FormHost();

        assertEquals(Set.of("DRP1"), picked(host.openForm("drp_perm_role_edit"), "bizapp"));
        FormView scp = host.openForm("scp_role_edit");
        assertEquals("3", scp.getValue("type"));
        assertEquals(Set.of("SCM1"), picked(scp, "bizapp"));
        assertEquals(Set.of("SCM1"), picked(scp, "bizdomain"));
    }
}
