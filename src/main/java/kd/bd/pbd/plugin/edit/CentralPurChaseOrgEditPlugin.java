/*
 * Edit-form plugin that keeps each requesting org in the entry grid unique by hiding orgs that are
 * already chosen in the entryreqorg picker.
 */
package kd.bd.pbd.plugin.edit;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * @Description 集中采购清单授权组织扩展插件
 */
public class CentralPurChaseOrgEditPlugin extends PbdBaseDataTrimBlankEditPlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit entryreqorg = this.getControl("entryreqorg");
        entryreqorg.addBeforeF7SelectListener(this::beforeF7Select);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String name = e.getProperty().getName();
        if ("entryreqorg".equals(name)){
            //获取表格实体
            DynamicObjectCollection entryentity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
            //排除分录中已选择的组织
            Set<Long> ids = new HashSet<>();
            // Every row is collected, including the one being edited, so its current org is also
            // hidden from the list; the set drops repeated ids.
            for (DynamicObject row : entryentity) {
                ids.add(row.getLong("entryreqorg.id"));
            }
            // When the grid has no rows, no not in filter is added and the picker gets no extra
            // restriction from this plugin.
            if (ids.size() > 0){
                formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id" , "not in" , ids));
            }
        }
    }
}
