/*
 * Replaces the default hyperlink behaviour in three strategy bill lists. A click on the
 * scheme-name column opens the linked scheme record read-only in a new main tab.
 * billListHyperLinkClick picks the query field and key field from the bill form id and cancels the
 * default handling. showDetail then reads the scheme id from the bill and opens the entity that
 * PRO_SCHEMA_MAP pairs with that form id.
 */
package kd.bd.pbd.plugin.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ShowType;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @ClassName: PbdStrategyHyperLinkList
 * @Description: 策略中心对应的单据列表插件，以查看模式打开方案详情
 */
public class PbdStrategyHyperLinkList extends AbstractListPlugin {

    /**
     * Maps each bill form id to the form id of its scheme entity. It is filled once in the static
     * block and read only by showDetail, which the switch reaches only for the three mapped ids.
     */
    private static final Map<String, String> PRO_SCHEMA_MAP = new HashMap<>();

    // 单据标识与方案实体的对应关系
    static {
        PRO_SCHEMA_MAP.put("bd_centralpurchaselist", "bd_purchaseorg_sch");
        PRO_SCHEMA_MAP.put("bd_purstrategy", "bd_purstrategy_sch");
        PRO_SCHEMA_MAP.put("bd_srcstrategy", "bd_srcstrategy_sch");

    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs hyperClick) {
        super.billListHyperLinkClick(hyperClick);
        // 仅处理单据列表控件的超链接点击
        HyperLinkClickEvent event = hyperClick.getHyperLinkClickEvent();
        // Both checks guard the casts below. Other hyperlink sources fall through after the
        // default handling.
        if (event instanceof BillListHyperLinkClickEvent
                && event.getSource() instanceof BillList) {
            BillList billList = (BillList)event.getSource();
            String billFormId = billList.getBillFormId();
            ListSelectedRow currentRow = ((BillListHyperLinkClickEvent)event).getCurrentRow();
            // 分录的主键
            Object entryPrimaryKeyValue = currentRow.getEntryPrimaryKeyValue();
            // 单据的主键
            Object primaryKeyValue = currentRow.getPrimaryKeyValue();
            // 获取字段的名称
            String fieldName = event.getFieldName();
            // In the central purchase list the link sits on entry rows. There the entry key is
            // matched against "entryentity.id" and "entryentity.orgsch" is read. The two strategy
            // bills use the header key with "id" and "schema".
            switch (billFormId) {
                case "bd_centralpurchaselist":
                    if (StringUtils.equals(fieldName, "orgsch_name")) {
                        // Default handling is cancelled only for the matching column. Links in
                        // other columns behave as usual.
                        hyperClick.setCancel(true);
                        showDetail(billFormId, entryPrimaryKeyValue, "entryentity.orgsch", "entryentity.id");
                    }
                    break;
                case "bd_purstrategy":
                case "bd_srcstrategy":
                    if (StringUtils.equals(fieldName, "schema_name")) {
                        hyperClick.setCancel(true);
                        showDetail(billFormId, primaryKeyValue, "schema", "id");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void showDetail(String billFormId, Object primaryKeyValue, String selectField, String keyField) {
        String schemaEntity = PRO_SCHEMA_MAP.get(billFormId);
        // 查询出方案
        DynamicObject info = QueryServiceHelper.queryOne(billFormId, selectField,
                new QFilter[] {new QFilter(keyField, "=", primaryKeyValue)});
        // No matching bill row, or an empty scheme field, means nothing opens and the default link
        // has already been cancelled.
        if (info != null) {
            // The value is read back with the same property path that was selected, for example
            // "entryentity.orgsch".
            Object orgsch = info.get(selectField);
            if (orgsch != null) {
                BillShowParameter param = new BillShowParameter();
                param.setFormId(schemaEntity);
                param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                param.setStatus(OperationStatus.VIEW);
                // The scheme value read from the bill is used as the primary key of the scheme
                // record to show.
                param.setPkId(orgsch);
                this.getView().showForm(param);
            }
        }
    }
}
