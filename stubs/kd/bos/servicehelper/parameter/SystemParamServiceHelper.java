// Stand-in of the host platform, written from the plug-ins' calls: app parameters.
package kd.bos.servicehelper.parameter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.param.AppParam;

/** Stored per app, org and view type with setAppParameter; there are none by default. */
public class SystemParamServiceHelper {
    private static final Map<List<Object>, Map<String, Object>> PARAMS = new HashMap<>();

    private static List<Object> key(String appId, Long orgId, String viewType) {
        return Arrays.asList(appId, orgId == null ? 0L : orgId, viewType);
    }

    /** A copy of the stored parameters, null when none were stored. */
    public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
        synchronized (PARAMS) {
            Map<String, Object> stored = PARAMS.get(key(param.getAppId(), param.getOrgId(), param.getViewType()));
            return stored == null ? null : new HashMap<>(stored);
        }
    }

    /** Stores the parameters loadAppParameterFromCache answers; null removes them. */
    public static void setAppParameter(String appId, long orgId, String viewType, Map<String, Object> params) {
        synchronized (PARAMS) {
            if (params == null) {
                PARAMS.remove(key(appId, orgId, viewType));
            } else {
                PARAMS.put(key(appId, orgId, viewType), new HashMap<>(params));
            }
        }
    }
}
