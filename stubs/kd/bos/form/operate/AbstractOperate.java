// Stand-in of the host platform, written from the plug-ins' calls: an operation a form runs.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public abstract class AbstractOperate {
    private final String operateKey;
    private final String entityId;
    private final OperateOption option;

    protected AbstractOperate(String operateKey, String entityId, OperateOption option) {
        this.operateKey = operateKey;
        this.entityId = entityId;
        this.option = option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    /** The data entity the operation acts on. */
    public String getEntityId() {
        return entityId;
    }

    /** The live option of this run. */
    public OperateOption getOption() {
        return option;
    }
}
