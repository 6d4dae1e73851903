/*
 * Quick allocation of a strategy scheme: on submit, each entry row (a category or a material)
 * becomes a new record of the target entity, whose key is the scheme entity key with "_sch"
 * removed. The new records are submitted inside one transaction. The form relies on the custom
 * parameters createOrg, billId and entity: createOrg seeds the org field, and billId with entity
 * locate the scheme record. The category and material pickers hide items already chosen in other
 * rows. The category picker is also limited by classification standard and by the organizations
 * returned by PbdGroupStandardUtils.
 */
package kd.bd.pbd.plugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.pbd.PbdGroupStandardUtils;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

public class PbdStrategyAllocateEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    /**
     * Application id and permission item id passed to the permission check in the submit branch.
     */
    private static final String appId = "32WSHW0OE+O7";
    private static final String permItemId = "38H=V==JHAKQ";
    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);
        BasedataEdit category = this.getControl("category");
        // Both pickers share beforeF7Select, which branches on the field name.
        category.addBeforeF7SelectListener(this::beforeF7Select);
        BasedataEdit material = this.getControl("material");
        material.addBeforeF7SelectListener(this::beforeF7Select);

    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object createOrg =customParams.get("createOrg");
        // This is null when the form is opened without createOrg, which leaves org empty.
        this.getModel().setValue("org",createOrg);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate formOperate = (AbstractOperate) args.getSource();
        switch (formOperate.getOperateKey()) {
            case "submit":
                Map<String, Object> customParams =this.getView().getFormShowParameter().getCustomParams();
                Object billId = customParams.get("billId");
                String entity = String.valueOf(customParams.get("entity"));
                // Without billId the submit is cancelled with no message.
                if (billId == null){
                    args.setCancel(true);
                    return;
                }
                // 校验快速分配权限
                final Object createOrg = this.getModel().getValue("org");
                // The permission check runs only when org is set; a result of 0 shows an error and
                // cancels. An empty org skips the check.
                if (createOrg != null){
                    Long orgId = ((DynamicObject) createOrg).getLong("id");
                    int hasPermission = PermissionServiceHelper.checkPermission(UserServiceHelper.getCurrentUserId(), orgId, appId, entity, permItemId);
                    if (hasPermission == 0) {
                        this.getView().showErrorNotification(ResManager.loadKDString("\u65e0\u201c\u5feb\u901f\u5206\u914d\u201d\u6743\u9650\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u6388\u6743\u3002", "PbdStrategyAllocateEditPlugin_4", "bd-pbd-formplugin", new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                }
                DynamicObject schemaInfo = BusinessDataServiceHelper.loadSingle(billId, entity);
                // When the scheme record is not found, the handler ends without cancelling, so no
                // records are built.
                if(schemaInfo == null){
                    return;
                }
                String schema = this.getTargetEntity();
                // The control strategy is looked up for the target entity and the createOrg
                // parameter. A comma-separated result is narrowed to one value by getCtrlStrgy,
                // and every new record gets that same value.
                String ctrlStrgy = BaseDataServiceHelper.getBdCtrlStrgy(schema, String.valueOf(customParams.get("createOrg")));
                if (ctrlStrgy!= null && ctrlStrgy.length() > 0){
                    ctrlStrgy = this.getCtrlStrgy(ctrlStrgy);
                }
                DynamicObject dataEntity = getModel().getDataEntity(true);
                String type = dataEntity.getString("type");
                DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
                // An empty entry grid cancels the submit before anything is built.
                if(entryentity.size() == 0){
                    this.getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u8f93\u5165\u54c1\u7c7b\u4fe1\u606f\u3002", "PbdStrategyAllocateEditPlugin_3", "bd-pbd-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                List<DynamicObject> entitys = new ArrayList<>(entryentity.size());
                String name="";
                // Records are only built in memory here and nothing is saved until the transaction
                // below, so an early return stores none of them.
                for (DynamicObject row : entryentity) {
                    DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(schema);
                    dynamicObject.set("createorg", this.getModel().getValue("org"));
                    dynamicObject.set("schema_id",customParams.get("billId"));
                    dynamicObject.set("type",type);
                    dynamicObject.set("category_id",row.get("category_id"));
                    dynamicObject.set("category",row.get("category"));
                    dynamicObject.set("material_id",row.get("material_id"));
                    dynamicObject.set("material",row.get("material"));
                    dynamicObject.set("ctrlstrategy",ctrlStrgy);
                    name = this.getBaseDataName(type, row);
                    // getBaseDataName has already shown the row error; cancelling here drops every
                    // record built so far.
                    if (name == null){
                        args.setCancel(true);
                        return;
                    }
                    // Example: a scheme named "Plan A" and a row whose category is "Steel" give
                    // the name "Plan A-Steel".
                    dynamicObject.set("name",schemaInfo.get("name")+ "-" + name );
                    dynamicObject.set("useorg",this.getModel().getValue("org"));
                    dynamicObject.set("org",this.getModel().getValue("org"));
                    // Each new record starts with status "A", is enabled, and has the current user
                    // as creator and the current time as create time.
                    dynamicObject.set("status", "A");
                    dynamicObject.set("enable", "1");
                    dynamicObject.set("creator_id",RequestContext.get().getCurrUserId());
                    dynamicObject.set("createtime",TimeServiceHelper.now());
                    entitys.add(dynamicObject);
                }
                // TX.required joins the current transaction or opens one, and a thrown error marks
                // it for rollback below.
                try (TXHandle required = TX.required()) {
                    OperateOption option = OperateOption.create();
                    // These option variables pass the createOrg value as useOrgID, plus
                    // ishasright=true and isStrict=false, to the submit operation on the target
                    // entity.
                    option.setVariableValue("useOrgID",String.valueOf(customParams.get("createOrg")));
                    option.setVariableValue("ishasright",String.valueOf(true));
                    option.setVariableValue("isStrict",String.valueOf(false));
                    try {
                        OperationResult result = OperationServiceHelper.executeOperate("submit", schema, entitys.toArray(new DynamicObject[0]), option);
                        // On failure, every validation message is listed, each followed by CRLF,
                        // and the numbers of any records that did succeed are appended; the form's
                        // own submit is then cancelled.
                        if(!result.isSuccess()){
                            ValidateResultCollection validateResult = result.getValidateResult();
                            StringBuilder stringBuilder = new StringBuilder();
                            List<ValidateResult> validateErrors = validateResult.getValidateErrors();
                            for (ValidateResult validateError : validateErrors) {
                                List<OperateErrorInfo> allErrorInfo = validateError.getAllErrorInfo();
                                for (OperateErrorInfo errorInfo : allErrorInfo) {
                                    stringBuilder.append(errorInfo.getMessage()).append("\r\n");
                                }
                            }
                            String message = this.getSuccessInfo(result, schema);
                            stringBuilder.append(message);
                            this.getView().showTipNotification(stringBuilder.toString());
                            args.setCancel(true);
                        }else{
                            // On success, the generated numbers are shown and the form's own
                            // submit is allowed to continue.
                            this.getView().showMessage(this.getSuccessInfo(result, schema));
                        }
                    } catch (Throwable e) {
                        // Any exception marks the transaction for rollback, shows its message and
                        // cancels the submit.
                        required.markRollback();
                        this.getView().showErrorNotification(e.getMessage());
                        args.setCancel(true);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 由方案实体标识得到目标实体标识（去掉"_sch"后缀）
     */
    private String getTargetEntity(){
        Map<String, Object> customParams =this.getView().getFormShowParameter().getCustomParams();
        String entity = String.valueOf(customParams.get("entity"));
        // A blank entity gives "". Every "_sch" occurrence is removed, e.g. "xx_strategy_sch"
        // becomes "xx_strategy".
        return StringUtils.isNotBlank(entity) ? entity.replace("_sch","") : "";
    }

    /**
     * 根据操作结果生成包含单据编号的提示信息
     */
    private String getSuccessInfo(OperationResult result, String schema){
        // Reads the numbers of the successfully saved ids from the target entity and joins them
        // with commas into a localized message. It returns "" when nothing succeeded or no numbers
        // are found, so callers can append the result unconditionally.
        List<Object> successPkIds = result.getSuccessPkIds();
        if(successPkIds.size() > 0){
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), schema,
                    "id,number", new QFilter[]{new QFilter("id", "in", successPkIds)}, null)) {
                List<String> billnos = new ArrayList<>(successPkIds.size());
                for (Row row : dataSet) {
                    billnos.add(row.getString("number"));
                }
                if(billnos.size() > 0){
                    return String.format(ResManager.loadKDString("\u5df2\u751f\u6210\u4e0b\u6e38\u5355\u636e\uff0c\u5355\u636e\u7f16\u53f7:%1$s\u3002", "PbdStrategyAllocateEditPlugin_0", "bd-pbd-formplugin", new Object[0]),
                            StringUtils.join(billnos.toArray(),","));
                }
            }
        }
        return "";
    }

    /**
     * 存在多个控制策略时取第一个非空值
     */
    private String getCtrlStrgy(String ctrlStrategy){
        // Example: "1" is returned as is, while ",2,3" splits into "", "2" and "3" and gives "2".
        // The fallback "5" is reached only when there are several parts and all are blank, e.g. "
        // , ".
        String[] ctrlStrategyArr = ctrlStrategy.split(",");
        if(ctrlStrategyArr.length <= 1) {
            return ctrlStrategy;
        }
        for(String ctrl : ctrlStrategyArr){
            if(StringUtils.isNotBlank(ctrl)){
                return ctrl;
            }
        }
        return "5";
    }

    /**
     * 取分录行的品类或物料名称，未选择时提示并返回null
     */
    private String getBaseDataName(String type , DynamicObject row){
        DynamicObject basData = null;
        String name = null;
        String error = "";
        // Type "1" reads the row's category; any other type, null included, reads the material.
        // The prepared error carries the row's seq number.
        if("1".equals(type)){
            basData = row.getDynamicObject("category");
            error = String.format(ResManager.loadKDString("\u7b2c%1$s\u884c,\u8bf7\u9009\u62e9\u54c1\u7c7b\u4fe1\u606f\u3002", "PbdStrategyAllocateEditPlugin_2", "bd-pbd-formplugin", new Object[0]),row.getInt("seq"));
        }else{
            basData = row.getDynamicObject("material");
            error = String.format(ResManager.loadKDString("\u7b2c%1$s\u884c,\u8bf7\u9009\u62e9\u7269\u6599\u4fe1\u606f\u3002", "PbdStrategyAllocateEditPlugin_1", "bd-pbd-formplugin", new Object[0]),row.getInt("seq"));
        }
        if(basData != null){
            name = basData.getString("name");
        }else{
            // The error is shown here, so callers only need to cancel when the result is null.
            this.getView().showErrorNotification(error);
        }
        return name;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String fieldKey = event.getProperty().getName();
        DynamicObjectCollection entryentity = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        Set<Long> idSet = new HashSet<>();
        ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
        // The default classification standard comes from bd_centralpurchaselist; the category
        // branch overwrites it with the target entity's standard.
        formShowParameter.setCustomParam("groupStandard",PbdGroupStandardUtils.getMaterialGroupType("bd_centralpurchaselist"));

        switch (fieldKey){
            case "category":
                // 排除已选择的品类
                for (DynamicObject row : entryentity) {
                    // Rows with nothing selected have id 0 and are skipped, so they never enter
                    // the exclusion set.
                    if(row.getLong("category.id") == 0){
                        continue;
                    }
                    idSet.add(row.getLong("category.id"));
                }
                String schema = this.getTargetEntity();
                Object useOrg = this.getModel().getValue("org");
                // The org field value is turned into an id and then expanded into the group
                // organization ids for the target entity.
                Long useOrgId = PbdGroupStandardUtils.getDataByType(useOrg);
                Set<Long> useOrgIds = new HashSet<>(1);
                useOrgIds.add(useOrgId);
                Set<Long> groupOrgIds =PbdGroupStandardUtils.getGroupOrgId(schema,useOrgIds);

                // 按分类标准和创建组织过滤
                ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
                List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
                long materialGroupType = PbdGroupStandardUtils.getMaterialGroupType(schema);
                qFilters.add(new QFilter("standard", "=", materialGroupType));
                // Without group organizations, only the standard filter applies and the create
                // organization is not restricted.
                if(!groupOrgIds.isEmpty()){
                    qFilters.add(new QFilter("createorg", "in", groupOrgIds));
                }

                listShowParameter.setCustomParam("groupStandard",materialGroupType);
                listShowParameter.setCustomParam("useOrg",String.valueOf(useOrgId));
                break;
            case "material":
                // 排除已选择的物料
                for (DynamicObject row : entryentity) {
                    if(row.getLong("material.id") == 0){
                        continue;
                    }
                    idSet.add(row.getLong("material.id"));
                }
                break;
            default:
                break;
        }
        // Excluding already chosen ids stops the same category or material from being picked
        // twice; e.g. rows holding ids 10 and 12 add "id not in (10, 12)".
        if(idSet.size() > 0){
            formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id","not in",idSet));
        }
    }
}
