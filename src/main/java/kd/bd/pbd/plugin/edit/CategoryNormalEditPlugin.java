/*
 * Edit-form plugin for material category data that keeps the material and category fields mutually
 * exclusive and narrows the category picker. propertyChanged clears one field whenever the other
 * gets a non-null value. beforeF7Select is registered here only on the category control, and it
 * limits the picker to the group standard of the current entity and to group orgs derived from the
 * use org. Trimming of name and number on save or submit comes from the parent class.
 */
package kd.bd.pbd.plugin.edit;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bd.pbd.PbdGroupStandardUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * @Description 物料类目通用扩展插件
 */
public class CategoryNormalEditPlugin extends PbdBaseDataTrimBlankEditPlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        // Only the category control gets the listener here; CentralPurChaseEditPlugin adds more
        // controls and sends them through the same beforeF7Select.
        BasedataEdit category = this.getControl("category");
        category.addBeforeF7SelectListener(this::beforeF7Select);
    }

    /**
     * 控制两个基础资料单据体中两个基础资料不能同时录入的问题
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        ChangeData[] changeSet = e.getChangeSet();
        String name = e.getProperty().getName();
        switch (name){
            case "material":
                // Clearing category fires propertyChanged again with a null new value, which the
                // null check skips, so the two fields do not keep clearing each other.
                for (ChangeData data : changeSet) {
                    Object newValue = data.getNewValue();
                    if(newValue != null){
                        this.getModel().setValue("category" , null);
                    }
                }
                break;
            case "category":
                for (ChangeData data : changeSet) {
                    Object newValue = data.getNewValue();
                    if(newValue != null){
                        this.getModel().setValue("material" , null);
                    }
                }
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String name = e.getProperty().getName();
        if ("category".equals(name)){
            //当前组织
            Object useOrg = this.getModel().getValue("useorg");
            // useOrgId is expected to be non-null, because it is turned into a string for the
            // useOrg custom parameter below.
            Long useOrgId = PbdGroupStandardUtils.getDataByType(useOrg);
            Set<Long> useOrgIds = new HashSet<>(1);
            useOrgIds.add(useOrgId);
            Set<Long> groupOrgIds = PbdGroupStandardUtils.getGroupOrgId(this.getView().getEntityId(), useOrgIds);
            ListShowParameter listShowParameter = (ListShowParameter)e.getFormShowParameter();
            List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
            //设置分类的过滤条件
            long materialGroupType = PbdGroupStandardUtils.getMaterialGroupType(this.getView().getEntityId());
            qFilters.add(new QFilter("standard","=", materialGroupType));
            // When no group orgs are found, no createorg filter is added and only the standard
            // filter applies.
            if (!groupOrgIds.isEmpty()){
                qFilters.add(new QFilter("createorg","in", groupOrgIds));
            }
            listShowParameter.setCustomParam("groupStandard",materialGroupType);
            listShowParameter.setCustomParam("useOrg", useOrgId.toString());
        }
    }
}
