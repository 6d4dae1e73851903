package kd.bd.pbd;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/**
 * Shared lookups for the supplier-collaboration (SCP) role forms.
 */
public class CommonUtil {

    /** Cloud that holds the supplier-collaboration apps. */
    public static final String SCM_CLOUD_ID = "SCM";

    /**
     * Ids of the business apps of the supplier-collaboration cloud, as Strings.
     */
    public static List<String> getBizAppId() {
        List<String> appIds = new ArrayList<>();
        for (DynamicObject app : BizAppServiceHelp.getAllBizAppsByCloudID(SCM_CLOUD_ID)) {
            appIds.add(app.getString("id"));
        }
        return appIds;
    }
}
