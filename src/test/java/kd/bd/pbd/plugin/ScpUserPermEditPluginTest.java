/*
 * Checks the scp_supuserperm page opened from SCP for user 100, whose only org grant is O1
 * including suborgs. The page cache holds a JSON list of 30 hidden form numbers, the list-F7 org
 * style, O1's id as a JSON array, and an org filter that accepts O1 but not O2. Both plugins on
 * the page fill the orglist entry from the user's orgs. When the user holds all orgs, or the page
 * opens from PUR, no org filter is cached.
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
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionGrants;

/** The user permission page scp_supuserperm (ScpUserPermEditPlugin, PbdSupplierUserPermPlugin). */
class ScpUserPermEditPluginTest {
    @Test
    void pageCacheAndOrgListComeFromTheUsersOrgs() {
        DynamicObject org = Records.save("bos_org", "number", "O1", "name", "Org 1");
        DynamicObject other = Records.save("bos_org", "number", "O2", "name", "Org 2");
        // User 100's permission on org O1, including suborgs, which appears below as
        // org_include_sub_org true.
        Records.save("perm_userperm", "user", 100L, "org", org, "includesuborg", true);
        RequestContext.get().setUserId("100");
        FormHost host = new FormHost();
        FormView form = host.openForm("scp_supuserperm", null, Map.of("openFrom", "SCP"), null);

        IPageCache cache = form.getPageCache();
        List<?> notShown = SerializationUtils.fromJsonString(cache.get("cache_notshow_formnums"), List.class);
        // The cached value is a JSON list of 30 form numbers that includes pur_supuser.
        assertEquals(30, notShown.size());
        assertTrue(notShown.contains("pur_supuser"));
        assertEquals("bos_listf7", cache.get("cache_org_f7style"));
        // The org ids are cached as a JSON array of strings, here O1's key alone.
        assertEquals("[\"" + org.getPkValue() + "\"]", cache.get("CustomFilter_OrgIds"));
        assertEquals("true", cache.get("NoAdminChargeOrgFilter"));
        // The cached filter text is parsed back into a QFilter and tested against both orgs.
        QFilter orgFilter = QFilter.of(cache.get("CustomQFilter_DimObjIds"));
        assertTrue(orgFilter.test(org));
        assertFalse(orgFilter.test(other));

        // Each plugin on the form is expected to be one of the two plugin types; anything other
        // than ScpUserPermEditPlugin is cast to PbdSupplierUserPermPlugin.
        for (Object plugin : form.getPlugins()) {
            // The entry is emptied before each plugin fills it, so row 0 and the count of 1 belong
            // to that plugin alone.
            form.getModel().deleteEntryData("orglist");
            if (plugin instanceof ScpUserPermEditPlugin) {
                ((ScpUserPermEditPlugin) plugin).fillOrgList(((ScpUserPermEditPlugin) plugin).getOrgList());
            } else {
                ((PbdSupplierUserPermPlugin) plugin).fillOrgList(((PbdSupplierUserPermPlugin) plugin).getOrgList());
            }
            DynamicObject row = form.getModel().getEntryRowEntity("orglist", 0);
            assertEquals(1, form.getModel().getEntryRowCount("orglist"));
            assertEquals(List.of(org.getPkValue(), "O1", "Org 1", true),
                    List.of(row.get("org_id"), row.get("org_number"), row.get("org_name"), row.get("org_include_sub_org")));
        }

        PermissionGrants.grantAllOrgs(100L);
        // With all orgs granted, no org filter is cached.
        assertNull(host.openForm("scp_supuserperm", null, Map.of("openFrom", "SCP"), null).getPageCache().get("CustomQFilter_DimObjIds"));
        PermissionGrants.clear();
        // After the grants are cleared, opening from PUR caches no org filter either.
        assertNull(host.openForm("scp_supuserperm", null, Map.of("openFrom", "PUR"), null).getPageCache().get("CustomQFilter_DimObjIds"));
    }
}
