// Stand-in of the host platform, written from the plug-ins' calls: who is acting, in which org and tenant.
package kd.bos.context;

/** There is one current context. Sign-in is not rebuilt: the host and tests set the user with the setters. */
public class RequestContext {
    private static RequestContext current;

    private String userId = "0";
    private long orgId;
    private String tenantId = "";

    public static synchronized RequestContext get() {
        return getOrCreate();
    }

    public static synchronized RequestContext getOrCreate() {
        if (current == null) {
            current = new RequestContext();
        }
        return current;
    }

    /** The user's id as a numeric text. */
    public String getUserId() {
        return userId;
    }

    public long getCurrUserId() {
        return Long.parseLong(userId);
    }

    public long getOrgId() {
        return orgId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setUserId(String userId) {
        this.userId = String.valueOf(Long.parseLong(userId.trim()));
    }

    public void setUserId(long userId) {
        this.userId = String.valueOf(userId);
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
