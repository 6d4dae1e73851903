/*
 * Checks the scp_perm_user_assignrole page opened from SCP for user 100, whose only org grant is
 * O1. The page asks for role type "3", caches the list-F7 org style and an org filter accepting O1
 * but not O2, and its first plugin lists O1 as the user's only org. Once all orgs are granted, a
 * new open caches no org filter.
 */
package kd.bd.pbd.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionGrants;

/** The user role page scp_perm_user_assignrole (ScpUserRoleEditPlugin, PbdScpUserRoleEdit). */
class ScpUserRoleEditPluginTest {
    @Test
    void roleTypeThreeAndTheOrgFilterOfTheUsersOrgs() {
        DynamicObject org = Records.save("bos_org", "number", "O1", "name", "Org 1");
        DynamicObject other = Records.save("bos_org", "number", "O2", "name", "Org 2");
        // Org grant without includesuborg, unlike the permission page test.
        Records.save("perm_userperm", "user", 100L, "org", org);
        RequestContext.get().setUserId("100");
        FormHost host = new FormHost();
        FormView form = host.openForm("scp_perm_user_assignrole", null, Map.of("openFrom", "SCP", "appId", "SCP"), null);

        // Role type "3" reaches the page as a custom show parameter.
        assertEquals("3", form.getFormShowParameter().getCustomParam("FormShowParam_FilterRoleType"));
        assertEquals("bos_listf7", form.getPageCache().get("cache_org_f7style"));
        QFilter orgFilter = QFilter.of(form.getPageCache().get("CustomQFilter_DimObjIds"));
        assertTrue(orgFilter.test(org));
        assertFalse(orgFilter.test(other));
        // The first plugin on the page is expected to be ScpUserRoleEditPlugin, and its org list
        // holds O1's row alone.
        List<DynamicObject> orgs = ((ScpUserRoleEditPlugin) form.getPlugins().get(0)).getOrgList();
        assertEquals(List.of("O1"), orgs.stream().map(row -> row.getString("org_number")).toList());

        PermissionGrants.grantAllOrgs(100L);
        // This open passes no appId and, with all orgs granted, caches no org filter.
        assertNull(host.openForm("scp_perm_user_assignrole", null, Map.of("openFrom", "SCP"), null)
                .getPageCache().get("CustomQFilter_DimObjIds"));
    }
}
