/*
 * Base edit plugin for master-data strategy documents that rebuilds the "entryentity" grid from
 * the selected scheme's own entry rows. The rebuild runs after data loads, after every operation,
 * and whenever the schema field changes to a different object. It copies each field both entries
 * share, except id and seq, turns a stored condition into a filter expression string, and replaces
 * all existing rows. It then calls the overridable setExtendBillInfo hook.
 */
package kd.bd.pbd.plugin.edit;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * <p>主数据策略基类编辑插件</p>
 *
 */
public class PbdStrategyEditPlugin extends CategoryNormalEditPlugin {


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        super.propertyChanged(e);
        for (ChangeData data : changeSet) {
            switch (name) {
                case "schema":
                    DynamicObject newValue = (DynamicObject) data.getNewValue();
                    Object oldValue = data.getOldValue();
                    // This is a reference comparison: only the very same instance counts as
                    // unchanged, and any other new value triggers a full rebuild.
                    if(newValue == oldValue){
                        break;
                    }
                    this.createStrategyInfo(newValue);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Hook called at the end of a rebuild with the reloaded scheme, or with null when no scheme is
     * set. It is not reached when the cached reload finds nothing. Here it does nothing;
     * subclasses may override it.
     */
    protected void setExtendBillInfo(DynamicObject schema) {
        return;
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        DynamicObject schema = this.getModel().getDataEntity(true).getDynamicObject("schema");
        //创建策略类主信息
        this.createStrategyInfo(schema);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        DynamicObject schema = getModel().getDataEntity(true).getDynamicObject("schema");
        //创建策略类主信息
        this.createStrategyInfo(schema);
        IDataModel model = this.getView().getModel();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // After audit the model is marked unchanged, so the rebuild above does not leave the form
        // flagged as modified.
        if("audit".equals(operateKey)){
            model.setDataChanged(false);
        }
    }

    /**
     * 创建策略类主信息
     * @param schema 模型方案
     */
    private void createStrategyInfo(DynamicObject schema){
        if(schema != null){
            // Reloads the scheme by primary key and entity name, so the entry rows come from the
            // stored scheme rather than from the field value.
            schema = BusinessDataServiceHelper.loadSingleFromCache(schema.getPkValue(),schema.getDataEntityType().getName());
            if(schema == null){
                return;
            }
            //获取模型方案的信息（源数据）
            DynamicObjectCollection sourceEntity = schema.getDynamicObjectCollection("entryentity");
            //获取策略类单据数据
            DynamicObjectCollection targetEntity = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            //源数据字段信息
            DataEntityPropertyCollection sourceProp = sourceEntity.getDynamicObjectType().getProperties();
            //目标数据字段信息
            DataEntityPropertyCollection targetProp = targetEntity.getDynamicObjectType().getProperties();
            //批量赋值
            TableValueSetter tableValueSetter = new TableValueSetter();
            // i is the target row index and follows the source row order.
            int i =0;
            for (DynamicObject row : sourceEntity) {
                for (IDataEntityProperty property : sourceProp) {
                    // id and seq are not copied, so the new rows get their own keys and ordering.
                    if(targetProp.containsKey(property.getName()) && !"id".equals(property.getName()) && !"seq".equals(property.getName())){
                        Object value = property.getValue(row);
                        tableValueSetter.set(property.getName(), value, i);
                        // For expres, when both entries have condition fields, the copied value is
                        // replaced by a filter string built from condition_tag. A blank
                        // condition_tag skips this conversion and keeps the copied value.
                        if(property.getName().equals("expres") && targetProp.containsKey("expres") && sourceProp.containsKey("condition") && targetProp.containsKey("condition")){
                            String expre = row.getString("condition_tag");
                            if(StringUtils.isBlank(expre)){
                                continue;
                            }
                            // 将条件转换为过滤表达式
                            MainEntityType entityType = EntityMetadataCache.getDataEntityType("bd_condition_param");
                            // condition_tag holds a FilterCondition as JSON and is evaluated
                            // against the fields of bd_condition_param.
                            final FilterCondition condition = SerializationUtils.fromJsonString( row.getString("condition_tag"), FilterCondition.class);
                            final FilterBuilder filterBuilder = new FilterBuilder(entityType, condition);
                            filterBuilder.buildFilter();
                            final QFilter qFilter = filterBuilder.getQFilter();
                            if(qFilter != null){
                                tableValueSetter.set(property.getName(), qFilter.toString(), i);
                            }else{
                                // When no filter is produced, the expres cell is set to null.
                                tableValueSetter.set(property.getName(), null, i);
                            }
                        }
                    }
                }
                i++;
            }
            //删除所有行
            AbstractFormDataModel model = (AbstractFormDataModel) getModel();
            // All current rows are deleted before the batch insert, so repeated rebuilds never
            // duplicate rows; a scheme with no entry rows leaves the grid empty.
            model.deleteEntryData("entryentity");
            model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        }
        this.setExtendBillInfo(schema);
    }
}
