/*
 * Purchase order strategy plugin that copies four fields from the chosen schema onto the bill and
 * otherwise relies on its parent.
 */
package kd.bd.pbd.plugin.edit;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 采购订单策略编辑界面插件
 */
public class PbdPurStrategyEditPlugin extends PbdStrategyEditPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    /**
     * 方案更替时，需要同步另外几个字段的值
     */
    @Override
    protected void setExtendBillInfo(DynamicObject schema) {
        // A null schema leaves coptype, bizmode, paycond and ismalpurchase as they are.
        if(schema != null){
            this.getModel().setValue("coptype", schema.get("coptype"));//协同类型
            this.getModel().setValue("bizmode", schema.get("bizmode"));//业务类型
            this.getModel().setValue("paycond", schema.get("paycond"));//付款条件
            this.getModel().setValue("ismalpurchase", schema.get("ismalpurchase"));
        }
    }
}
