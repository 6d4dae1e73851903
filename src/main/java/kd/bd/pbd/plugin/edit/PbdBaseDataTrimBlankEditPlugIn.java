/*
 * Base bill plugin that trims leading and trailing blanks from name, number and any fields a
 * subclass lists, just before save or submit. Subclasses add extra fields by overriding extFields.
 */
package kd.bd.pbd.plugin.edit;

import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;

public class PbdBaseDataTrimBlankEditPlugIn extends AbstractBillPlugIn {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        final AbstractOperate formOperate = (AbstractOperate)e.getSource();
        final String operateKey = formOperate.getOperateKey();
        // Other operations leave the values untouched.
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            final IDataModel model = this.getModel();
            // Blank or null values are skipped, so an all-space name stays as it is; " A01 "
            // becomes "A01".
            if (StringUtils.isNotBlank(model.getValue("name"))) {
                model.setValue("name", StringUtils.trim(model.getValue("name").toString()));
            }
            if (StringUtils.isNotBlank(model.getValue("number"))) {
                model.setValue("number", StringUtils.trim(model.getValue("number").toString()));
            }
            List<String> extFields = extFields();
            if(null != extFields){
                for(String extField : extFields){
                    if (StringUtils.isNotBlank(model.getValue(extField))) {
                        model.setValue(extField, StringUtils.trim(model.getValue(extField).toString()));
                    }
                }
            }
        }
    }

    /**
     * 需要去除首尾空白的字段
     */
    public List<String> extFields(){
        // Null means there are no extra fields; beforeDoOperation checks for it before looping.
        return null;
    }
}
