/*
 * Edit-form plugin for the central purchase list that adds rules for showing or hiding the
 * advconap panel and extra picker filters to the category plugin. The panel is visible only while
 * classtype is "1", and this is checked both on data binding and on change; leaving "1" also
 * empties entryentity. propertyChanged first runs the parent's material/category clearing, then
 * handles type, biztype and classtype for each changed row. The category, material and orgsch
 * pickers all go through the overridden beforeF7Select.
 */
package kd.bd.pbd.plugin.edit;

import java.util.EventObject;
import java.util.List;

import kd.bd.pbd.PbdGroupStandardUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * @Description 集中采购清单扩展插件
 */
public class CentralPurChaseEditPlugin extends CategoryNormalEditPlugin implements BeforeF7SelectListener {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object classtype =  this.getModel().getValue("classtype");
        if("1".equals(classtype)){
            this.getView().setVisible(true, "advconap");
        } else {
            this.getView().setVisible(false , "advconap");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // The parent registers the category listener and this method adds material and orgsch; the
        // method reference binds to this object, so all three reach the overridden beforeF7Select.
        super.registerListener(e);
        BasedataEdit material = this.getControl("material");
        BasedataEdit orgsch = this.getControl("orgsch");
        material.addBeforeF7SelectListener(this::beforeF7Select);

        orgsch.addBeforeF7SelectListener(this::beforeF7Select);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        for (ChangeData data : changeSet) {
            switch (name){
                case "type" :
                    // String.valueOf turns a null new value into "null", so clearing type falls
                    // into the else branch and clears category.
                    String newValue = String.valueOf(data.getNewValue());
                    if ("1".equals(newValue)){
                        //若物料类型被修改，需要清除另外一个值
                        this.getModel().setValue("material",null);
                    } else {
                        //若分类类型被修改，需要情况另外一个值
                        this.getModel().setValue("category", null);
                    }
                    break;
                case "biztype" :
                    // biztype sits in entryentity, so orgsch is cleared on the same row, and the
                    // orgsch picker later filters by that row's biztype.
                    int rowIndex = data.getRowIndex();
                    //业务关联类型被修改时，业务关联单据字段要清除
                    this.getModel().setValue("orgsch",null , rowIndex);
                    break;
                case "classtype" :
                    String newClassType = String.valueOf(data.getNewValue());
                    if ("1".equals(newClassType)){
                        this.getView().setVisible(true, "advconap");
                    } else {
                        // 分类方式不为1时，隐藏面板并清空分录
                        this.getView().setVisible(false , "advconap");
                        this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").clear();
                        this.getView().updateView("entryentity");
                    }
                    break;
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String name = e.getProperty().getName();
        // For category the parent adds the standard and createorg filters, and the groupStandard
        // parameter it sets is replaced just below by the value for bd_centralpurchaselist.
        super.beforeF7Select(e);
        if ("category".equals(name) || "material".equals(name)){
            ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
            formShowParameter.setCustomParam("groupStandard",PbdGroupStandardUtils.getMaterialGroupType("bd_centralpurchaselist"));
        }
        if ("orgsch".equals(name)){
            // Index of the entry line being edited, used to read that line's biztype.
            int row = e.getRow();
            //获取实体
            DynamicObjectCollection entryentity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            //获取业务类型值
            DynamicObject dynamicObject = entryentity.get(row);
            if (dynamicObject != null){
                String biztype = dynamicObject.getString("biztype");
                List<QFilter> customQFilters = e.getCustomQFilters();
                customQFilters.add(new QFilter("biztype", "=", biztype));
            }
        }
    }
}
