// Stand-in of the host platform, written from the plug-ins' calls: apps by number, from the stored bos_devportal_bizapp records.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AppMetadataCache {
    /** The app with that number, null when none is stored. */
    public static AppInfo getAppInfo(String number) {
        DynamicObject app = QueryServiceHelper.queryOne("bos_devportal_bizapp", "id,number", new QFilter[]{new QFilter("number", "=", number)});
        return app == null ? null : new AppInfo(app.getString("id"), app.getString("number"));
    }
}
