// Stand-in of the host platform, written from the plug-ins' calls: runs an operation on records.
// save and submit check the required fields, then store the records (submit marks a bill's status
// "B", audit "C"); enable and disable set the enable field to "1" / "0" and store them; delete
// removes them; other operations change no data.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.DataStore;

public class OperationServiceHelper {
    /**
     * option is ignored in this stub, whereas the platform passes its variables on to the
     * operation it runs. Here the only check made before the records are changed is the
     * required-field check in validate, for save and submit.
     */
    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] objs, OperateOption option) {
        OperationResult result = new OperationResult();
        if ("save".equals(operationKey) || "submit".equals(operationKey)) {
            List<OperateErrorInfo> errors = new ArrayList<>();
            for (DynamicObject obj : objs) {
                errors.addAll(validate(obj));
            }
            if (!errors.isEmpty()) {
                result.addErrors(errors);
                return result;
            }
        }
        for (DynamicObject obj : objs) {
            switch (operationKey) {
                case "submit":
                    setStatus(obj, "B");
                    DataStore.save(obj);
                    break;
                case "audit":
                    setStatus(obj, "C");
                    DataStore.save(obj);
                    break;
                case "save":
                    DataStore.save(obj);
                    break;
                case "enable":
                case "disable":
                    obj.set("enable", "enable".equals(operationKey) ? "1" : "0");
                    DataStore.save(obj);
                    break;
                case "delete":
                    DataStore.delete(obj.getDataEntityType().getName(), obj.getPkValue());
                    break;
                default:
                    break;
            }
            result.getSuccessPkIds().add(obj.getPkValue());
        }
        return result;
    }

    private static void setStatus(DynamicObject obj, String status) {
        if (obj.getDataEntityType().getProperty("status") != null) {
            obj.set("status", status);
        }
    }

    /** The errors of the required fields left empty. */
    public static List<OperateErrorInfo> validate(DynamicObject obj) {
        List<OperateErrorInfo> errors = new ArrayList<>();
        for (Object p : obj.getDataEntityType().getProperties()) {
            DynamicProperty prop = (DynamicProperty) p;
            Object v = obj.get(prop.getName());
            boolean empty = v == null || "".equals(v.toString().trim())
                    || prop instanceof DynamicComplexProperty && DataStore.get(((DynamicComplexProperty) prop).getBaseEntityId(), ((DynamicObject) v).getPkValue()) == null;
            if (prop.isRequired() && empty) {
                errors.add(new OperateErrorInfo(String.format("“%s”的“%s”不能为空。", obj.getDataEntityType().getName(), prop.getName())));
            }
        }
        return errors;
    }
}
