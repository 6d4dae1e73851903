/*
 * Intercepts the "allocate" operation on the strategy scheme list; other operations pass through
 * untouched. The selection must cover exactly one distinct record. That record's createorg, status
 * and enable are then read from the operation's entity. Only status "C" with enable "1" opens
 * bd_strategy_allocate as a modal, passing createOrg, billId and entity as custom parameters.
 */
package kd.bd.pbd.plugin.list;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @ClassName: PbdStrategySchListPlugin
 * @Description: 策略方案列表插件
 */
public class PbdStrategySchListPlugin extends AbstractListPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 获取选择的数据
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // 分配操作
        if ("allocate".equals(operateKey)) {
            // 缓存选择行的主键
            Set<Long> set = new HashSet<>(8);
            // 选行主键
            for (ListSelectedRow row : listSelectedData) {
                // The cast assumes Long primary keys. Any other key type throws a
                // ClassCastException.
                Long primaryKeyValue = (Long) row.getPrimaryKeyValue();
                // 将选中的行缓存
                set.add(primaryKeyValue);
            }
            // Zero distinct keys and two or more both fail. For example, rows from two records
            // give a size of 2 and show the error.
            if (set.size() != 1) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("仅允许选择1条数据进行操作。",
                                "PbdStrategyListPlugin_0", "bd-pbd-formplugin",
                                new Object[0]));
            } else {
                // With one distinct key, the first row's key equals the set's only element.
                Object billId = listSelectedData.get(0).getPrimaryKeyValue();
                String entity = operate.getEntityId();
                // 查询方案的创建组织、状态及可用性
                DynamicObject schema = QueryServiceHelper.queryOne(entity, "createorg,id,status,enable",
                        new QFilter[] {new QFilter("id", "=", billId)});
                // If the record is not found, the method returns without any message.
                if (schema == null) {
                    return;
                }
                String status = schema.getString("status");
                String enable = schema.getString("enable");
                // Both conditions must hold. Status "C" with enable "0" is rejected, and so is
                // enable "1" with any other status.
                if (!"C".equals(status) || !"1".equals(enable)) {
                    this.getView()
                            .showErrorNotification(ResManager
                                    .loadKDString("只允许选择已审核且可用的数据。", "PbdStrategyListPlugin_1",
                                            "bd-pbd-formplugin", new Object[0]));
                    return;
                }
                if (schema != null) {
                    // 拼装分配页面参数
                    FormShowParameter showParameter = new FormShowParameter();
                    // The creating organisation is passed as a long id, with the record key and
                    // entity id, so the allocation form knows which scheme it handles.
                    showParameter.getCustomParams().put("createOrg", schema.getLong("createorg"));
                    showParameter.getCustomParams().put("billId", billId);
                    showParameter.getCustomParams().put("entity", entity);
                    showParameter.setFormId("bd_strategy_allocate");
                    showParameter.getOpenStyle().setShowType(ShowType.Modal);
                    this.getView().showForm(showParameter);
                }
            }
        }
    }
}
