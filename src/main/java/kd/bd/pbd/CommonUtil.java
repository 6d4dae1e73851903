package kd.bd.pbd;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/**
 * Shared lookups for the supplier-collaboration (SCP) role forms.
 */
public class CommonUtil {

    /**
     * Ids of the business apps of cloud "d746ccf2000145ac", the cloud the role edit forms read, as
     * Strings.
     */
    public static List<String> getBizAppId() {
        List<String> appIds = new ArrayList<>();
        // The cloud id is fixed here. Each app id is collected as text, in the order the apps are
        // returned.
        for (DynamicObject app : BizAppServiceHelp.getAllBizAppsByCloudID("d746ccf2000145ac")) {
            appIds.add(app.getString("id"));
        }
        return appIds;
    }
}
