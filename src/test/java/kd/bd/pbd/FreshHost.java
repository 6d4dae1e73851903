package kd.bd.pbd;

import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.permission.PermissionGrants;

/** Before each test: an empty store, no grants and no current user (registered for every test). */
public class FreshHost implements BeforeEachCallback {
    @Override
    public void beforeEach(ExtensionContext context) {
        DataStore.clear();
        PermissionGrants.clear();
        // User id "0" and org 0 mean no current user or org. Tests set their own before calling
        // code that reads RequestContext.
        RequestContext.get().setUserId("0");
        RequestContext.get().setOrgId(0L);
        RequestContext.get().setTenantId("");
    }
}
