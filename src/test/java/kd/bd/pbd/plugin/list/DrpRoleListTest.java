/*
 * Checks three role lists that share the same perm_role data. scp_role_list and pbd_role_list show
 * only R1, and drp_role_list shows R1 and R2. Each list's show parameter also carries the custom
 * params for its role forms. The rows helper gathers row keys into a set, so order is not checked.
 * assertParams compares each expected key and names that key on failure.
 */
package kd.bd.pbd.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** The channel, SCP and purchase role lists: their rows and the params their role forms get. */
class DrpRoleListTest {
    private static Set<Object> rows(FormView list) {
        Set<Object> ids = new HashSet<>();
        list.getListRows().forEach(r -> ids.add(r.getPkValue()));
        return ids;
    }

    private static void assertParams(FormView list, Map<String, String> expected) {
        expected.forEach((key, value) -> assertEquals(value, list.getFormShowParameter().getCustomParam(key), key));
    }

    @Test
    void filtersAndParams() {
        // Each role's bizdomain points to one of these two apps. R1 has roletype 3, matching the
        // SCP list's FilterRoleType param, while R2 has roletype 1.
        Records.save("bos_devportal_bizapp", "id", "A1", "number", "sou", "cloud", "d746ccf2000145ac");
        Records.save("bos_devportal_bizapp", "id", "A2", "number", "mdr", "cloud", "DRP");
        Records.save("perm_role", "id", "R1", "roletype", "3", "bizdomain", "A1");
        Records.save("perm_role", "id", "R2", "roletype", "1", "bizdomain", "A2");
        FormHost host = new FormHost();

        FormView scp = host.openList("scp_role_list");
        assertEquals(Set.of("R1"), rows(scp));
        assertParams(scp, Map.of("FormShowParam_appNum", "SCP", "FormShowParam_FilterRoleType", "3", "formShowParm_RoleEditFormNum", "scp_role_edit"));
        assertEquals(Set.of("R1"), rows(host.openList("pbd_role_list")));

        FormView drp = host.openList("drp_role_list");
        assertEquals(Set.of("R1", "R2"), rows(drp));
        assertParams(drp, Map.of("FormShowParam_appNum", "bbc,mdr,dpa,dbd", "formShowParm_RoleEditFormNum", "drp_perm_role_edit",
                "formShowParm_RoleAssignFormName_left", "drp_perm_roleorguser", "formShowParm_RoleAssignFormName_right", "drp_perm_roleuserorg",
                "FormShowParam_dimension", "DIM_CUSTOMER", "FormShowParam_itemName_dim2user", "分配渠道用户",
                "FormShowParam_roleType_mustInput", "true", "FormShowParam_Hide_checkIncludeAll", "true"));
    }
}
