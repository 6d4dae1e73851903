package kd.bd.pbd;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * List helpers: the single-selection check and the show parameter for opening a dynamic form.
 */
public class BillFormUtil {

    /**
     * Checks that exactly one row is selected. "succed" is the String "true" or "false"; "message" is
     * empty on success and the reason otherwise.
     */
    public static Map<String, Object> verifyUniqueColl(Object[] pks) {
        Map<String, Object> result = new HashMap<>();
        // Null and empty selections are treated alike and get the same "select one" message.
        if (pks == null || pks.length == 0) {
            result.put("succed", "false");
            result.put("message", ResManager.loadKDString("请选择一条数据进行操作。", "BillFormUtil_0",
                    "bd-pbd-formplugin", new Object[0]));
        } else if (pks.length > 1) {
            result.put("succed", "false");
            result.put("message", ResManager.loadKDString("仅允许选择1条数据进行操作。", "BillFormUtil_1",
                    "bd-pbd-formplugin", new Object[0]));
        } else {
            result.put("succed", "true");
            // The "message" key is always present; on success it holds an empty String.
            result.put("message", "");
        }
        return result;
    }

    /**
     * Builds the parameter that opens formId with the given custom params and show type; the close
     * callback is set only when given.
     */
    public static FormShowParameter assembleShowDynamicFormParam(String formId, Map<String, Object> customParams,
            CloseCallBack closeCallBack, ShowType showType) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.setCustomParams(customParams);
        // With no callback, the parameter keeps whatever close callback it starts with.
        if (closeCallBack != null) {
            param.setCloseCallBack(closeCallBack);
        }
        param.getOpenStyle().setShowType(showType);
        return param;
    }
}
