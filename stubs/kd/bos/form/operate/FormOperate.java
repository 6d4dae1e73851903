// Stand-in of the host platform, written from the plug-ins' calls: an operation run from a form or list.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey, String entityId, OperateOption option) {
        super(operateKey, entityId, option);
    }
}
