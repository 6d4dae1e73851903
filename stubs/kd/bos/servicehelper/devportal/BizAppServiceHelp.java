// Stand-in of the host platform, written from the plug-ins' calls: the business apps of a cloud, from the store.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizAppServiceHelp {
    public static DynamicObjectCollection getAllBizAppsByCloudID(String cloudId) {
        return QueryServiceHelper.query("bos_devportal_bizapp", "id,number,name", new QFilter[]{new QFilter("cloud", "=", cloudId)});
    }
}
