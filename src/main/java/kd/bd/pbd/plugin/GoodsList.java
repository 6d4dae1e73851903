/*
 * Drives a tree list of mdr_goodsclass rows filtered by the classification standard chosen in the
 * cmbstandardlst combo. It also maintains pbd_goodscategory rows, each pairing a class under the
 * ZJ standard (selfcatogryid) with a class under another admitted standard (eccatogryid). Creation
 * and binding pick the standard, fill the combo from enabled pmm_ecadmit rows and toggle toolbar
 * items, while tree refreshes load non-level-3 children on demand. The mallclass operation caches
 * the chosen row id and opens a picker; its close callback either saves pairings directly or
 * stores ids and asks for confirmation before replacing existing ones. Page-cache keys id, showF7,
 * showGoodsF7, returnData and goodsid carry state between these callbacks, so each must be written
 * before the callback that reads it.
 */
package kd.bd.pbd.plugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * desc: 商品分类标准行监听插件(树形列表)
 */
public class GoodsList extends StandardTreeListPlugin implements ItemClickListener {

    /**
     * 标准字段标识
     */
    private static final String CMBSTANDARDLST = "cmbstandardlst";

    /**
     * 根节点ID
     */
    private static final String ROOTNODEID = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";

    /**
     * 商品分类标准实体
     */
    private static final String BDGOODSCLASSSTANDARD = "bd_goodsclassstandard";

    /**
     * 标准商品分类实体
     */
    private static final String MDRGOODSCLASS ="mdr_goodsclass";

    /**
     * 商品分类对照实体
     */
    private static final String PBDGOODSCATEGORY = "pbd_goodscategory";

    private static final String PBDQUERYCLASS = "pbd_queryclass";

    /**
     * Standard id used as the combo default. Most branches compare the combo value against it to
     * decide which toolbar items show and which side of a pairing the selected row is on. It is
     * also parsed as the standard filter for the ZJ picker and the upgrade check.
     */
    private static final String ZJ ="944841720602823680";


    /**
     * Sets up what afterBindData reads next: the combo value, and the showGoodsF7 cache entry that
     * setComboEdit uses to choose its items.
     */
    public void afterCreateNewData(EventObject e) {
        //标准Id
        String cmbStandardLst = (String) getView().getFormShowParameter().getCustomParam(CMBSTANDARDLST);
        String showGoodsF7 = (String) getView().getFormShowParameter().getCustomParam("showGoodsF7");
        IPageCache redisBdCache = this.getPageCache();
        // showGoodsF7 is cached only when non-blank. An absent or blank parameter leaves the cache
        // entry null, which setComboEdit treats as the mode listing ZJ plus every admitted
        // standard.
        if (StringUtils.isNotBlank(showGoodsF7)) {
            redisBdCache.put("showGoodsF7", showGoodsF7);
        }
        // A caller can preselect a standard through the custom parameter; otherwise ZJ is used, so
        // the combo never starts without a value.
        if (StringUtils.isNotBlank(cmbStandardLst)) {
            getModel().setValue(CMBSTANDARDLST, cmbStandardLst);
        } else {
            getModel().setValue(CMBSTANDARDLST, ZJ);
        }
    }


    /**
     * Fills the combo and caches the current standard under "standard". It then shows tblnew,
     * baritemap1 and tblquery only when that standard's row is ZJ, and hides them for any other
     * existing standard.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.setComboEdit();
        // String.valueOf turns a null value into the text "null", which Long.parseLong below would
        // reject. This relies on afterCreateNewData having stored a numeric id.
        String standard = String.valueOf(getModel().getValue("cmbstandardlst"));
        getPageCache().put("standard", standard);
        DynamicObject standardRow = QueryServiceHelper.queryOne(BDGOODSCLASSSTANDARD, "id,number,name",
                new QFilter[]{new QFilter("id", "=", Long.parseLong(standard))});
        // When no bd_goodsclassstandard row has this id, the three items keep whatever visibility
        // they already had.
        if (standardRow != null) {
            if (!ZJ.equals(standardRow.getString("id"))) {
                getView().setVisible(Boolean.FALSE, "tblnew");
                getView().setVisible(Boolean.FALSE, "baritemap1");
                getView().setVisible(Boolean.FALSE, "tblquery");
            } else {
                getView().setVisible(Boolean.TRUE, "tblnew");
                getView().setVisible(Boolean.TRUE, "baritemap1");
                getView().setVisible(Boolean.TRUE, "tblquery");
            }
        }
        //按版本参数控制按钮显示
        if (!getMalDefaultVersion()) {
            //查看模板
            getView().setVisible(Boolean.FALSE, "tblviewcommenttemp");
            //首页展示
            getView().setVisible(Boolean.TRUE, "tblshow");
        } else {
            // When latestversion is true, only tblshow is hidden and tblviewcommenttemp keeps its
            // configured visibility. The other branch hides tblviewcommenttemp and shows tblshow.
            getView().setVisible(Boolean.FALSE, "tblshow");
        }
    }

    /**
     * desc 读取应用参数latestversion
     *
     * @return 参数值为true时返回true，否则返回false
     */
    private boolean getMalDefaultVersion() {
        // Builds the key for the cached application parameters from view type, application id and
        // the root organization, rather than the user's current organization.
        AppParam appParam = new AppParam();
        appParam.setViewType("15");
        appParam.setAppId("UUPIH+47DAK");
        appParam.setOrgId(OrgUnitServiceHelper.getRootOrgId());
        Map<String, Object> sysParaMap = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        // Boolean.parseBoolean returns true only for the text "true" in any letter case. So a
        // missing map, a missing latestversion key or any other value all give false.
        String paramVal = "";
        if (null == sysParaMap) {
            return Boolean.parseBoolean(paramVal);
        } else {
            Object val = sysParaMap.get("latestversion");
            if (null != val) {
                paramVal = val.toString();
            }
            return Boolean.parseBoolean(paramVal);
        }

    }

    /**
     * Reads enabled pmm_ecadmit rows with openstatus "2" for the current tenant, sorted by
     * platform descending, together with each row's linked standard id, number and name.
     * setComboEdit turns them into combo items, and showGoodsF7 uses their standard ids to limit
     * its picker. Two rows sharing one standard yield two entries.
     */
    private DynamicObjectCollection getStandardDyos() {
        QFilter qFilter = new QFilter("enable", QCP.equals, Boolean.TRUE)
                .and(new QFilter("openstatus", QCP.equals, "2")
                        .and(new QFilter("tenantid", QCP.equals, RequestContext.getOrCreate().getTenantId())));
        return QueryServiceHelper.query("pmm_ecadmit",
                "id,number,name,platform,standard.id,standard.number,standard.name",
                new QFilter[]{qFilter}, "platform desc");
    }

    /**
     * Builds the combo label as the name followed by the number in parentheses; for example, name
     * "Books" with number "0102" gives "Books(0102)".
     */
    private LocaleString getStandardName(DynamicObject dyo) {
        return new LocaleString(dyo.getString("standard.name") + '(' + dyo.getString("standard.number") + ')');
    }

    //设置ComboEdit控件内容
    private void setComboEdit() {
        // Chooses items by the cached showGoodsF7 value. Null gives the ZJ item first, then one
        // item per admitted standard; "self" gives only the ZJ item; "mal" gives only admitted
        // standards; any other value leaves the list empty. Item values are standard ids as
        // strings, which matches the ZJ comparisons elsewhere.
        ComboEdit combo = this.getView().getControl(CMBSTANDARDLST);
        List<ComboItem> data = new ArrayList<>(5);
        IPageCache redisBdCache = this.getPageCache();
        String showGoodsF = redisBdCache.get("showGoodsF7");
        DynamicObjectCollection admissions = this.getStandardDyos();
        if (null == showGoodsF) {
            data.add(new ComboItem(new LocaleString(
                    ResManager.loadKDString("商城商品分类标准(00000801)",
                            "GoodsList_0", "bd-pbd-formplugin")), ZJ));
            if (!CollectionUtils.isEmpty(admissions)) {
                for (DynamicObject dyo : admissions) {
                    data.add(new ComboItem(getStandardName(dyo), dyo.getString("standard.id")));
                }
            }
        } else if ("self".equals(showGoodsF)) {
            data.add(new ComboItem(new LocaleString(ResManager.loadKDString("商城商品分类标准(00000801)",
                    "GoodsList_0", "bd-pbd-formplugin")), ZJ));
        } else if ("mal".equals(showGoodsF)) {
            if (!CollectionUtils.isEmpty(admissions)) {
                for (DynamicObject dyo : admissions) {
                    data.add(new ComboItem(getStandardName(dyo), dyo.getString("standard.id")));
                }
            }
        }
        // Replaces the combo's whole item list, so repeated binds do not pile up duplicates.
        combo.setComboItems(data);
    }

    /**
     * Keeps the "standard" cache entry in step with the combo. For a non-ZJ standard picked
     * outside a mapping session, it warns how many level-3 classes still lack pairings.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IPageCache redisBdCache = this.getPageCache();
        // showF7 holds "unshowF7" from the moment mallclass opens its picker until closedCallBack
        // clears it. During that time the pending-count tip below is suppressed.
        String showf = redisBdCache.get("showF7");
        if ("cmbstandardlst".equals(e.getProperty().getName())) {
            redisBdCache.put("standard", String.valueOf(this.getModel().getValue("cmbstandardlst")));
        }
        if (null == showf && "cmbstandardlst".equals(e.getProperty().getName())) {
            String standard = String.valueOf(this.getModel().getValue("cmbstandardlst"));
            String showGoodsF7 = (String) getView().getFormShowParameter().getCustomParam("showGoodsF7");
            if (!ZJ.equals(standard)) {
                // The tip appears only when the form was not opened with a showGoodsF7 parameter.
                if (null == showGoodsF7) {
                    // Compares the level-3 classes of the chosen standard with all mapping rows
                    // whose source equals that standard's platform. For example, 40 classes and 25
                    // mapping rows give a tip reading 15; when rows equal or exceed classes,
                    // nothing is shown.
                    DynamicObjectCollection query = QueryServiceHelper.query(MDRGOODSCLASS, "id",
                            new QFilter[]{new QFilter("standard", QCP.equals, Long.parseLong(standard))
                                    .and(new QFilter("level", QCP.equals, Integer.parseInt("3")))});
                    String source = this.querysource(standard);
                    DynamicObjectCollection dyn = QueryServiceHelper.query(PBDGOODSCATEGORY, "id",
                            new QFilter[]{new QFilter("source", QCP.equals, source)});
                    int pendingCount = query.size() - dyn.size();
                    if (pendingCount > 0) {
                        this.getView().showTipNotification(MessageFormat.format(ResManager.
                                loadKDString("当前3级分类共有{0}条数据待与自建分类建立对应关系，请知悉。",
                                        "GoodsList_6", "bd-pbd-formplugin"), pendingCount));
                    }
                }
            }
        }
    }

    /**
     * Hides btn_open on the tree toolbar after the standard toolbar has been built.
     */
    @Override
    public void initTreeToolbar(EventObject e) {
        super.initTreeToolbar(e);
        this.getView().setVisible(Boolean.FALSE, "btn_open");
    }







    /**
     * Each time a node expands, getTreeChildren supplies the direct children of that node, and
     * they are handed back on the event.
     */
    @Override
    public void refreshNode(RefreshNodeEvent e) {

        super.refreshNode(e);
        String nodeId = e.getNodeId().toString();
        List<TreeNode> treeNodes = getTreeChildren(nodeId);
        e.setChildNodes(treeNodes);
    }

    /**
     * Loads direct children of nodeId for the current standard, leaving out level-3 classes. The
     * fixed ROOTNODEID stands for the stored parent 0 in both directions: it is mapped to 0 before
     * the query, and each row with parent 0 is hung under ROOTNODEID.
     */
    private List<TreeNode> getTreeChildren(String nodeId) {
        List<TreeNode> treeNodes = new ArrayList<>();
        Object standardId = this.getModel().getValue("cmbstandardlst");
        IPageCache redisBdCache = this.getPageCache();
        String showGoodsF = redisBdCache.get("showGoodsF7");
        // In "mal" mode, ZJ is swapped for 0 before parsing, so the tree queries classes with
        // standard 0. The swap happens only when the model returns the value as a String equal to
        // ZJ.
        if ("mal".equals(showGoodsF)) {
            if (ZJ.equals(standardId)) {
                standardId = 0;
            }
        }
        QFilter qFilter = new QFilter("standard", QCP.equals, Long.parseLong(String.valueOf(standardId)));
        if (ROOTNODEID.equals(nodeId)) {
            nodeId = "0";
        }
        // Non-root node ids are class ids, so parsing them matches the stored parent; a
        // non-numeric id other than ROOTNODEID would throw NumberFormatException.
        QFilter qFilter2 = new QFilter("parent", QCP.equals, Long.parseLong(nodeId));
        QFilter qFilter3 = new QFilter("level", QCP.not_equals, Integer.parseInt("3"));
        DynamicObjectCollection loads = QueryServiceHelper.query(MDRGOODSCLASS, "id,number,name,parent," + "longnumber,isleaf", new QFilter[]
                {qFilter, qFilter2, qFilter3});
        for (DynamicObject group : loads) {
            String parentid = group.getString("parent");
            if ("0".equals(parentid)) {
                parentid = ROOTNODEID;
            }
            // A node is expandable when isleaf is false, and the query row is attached as the
            // node's data.
            TreeNode node = new TreeNode(parentid, group.getString("id"),
                    group.getString("name"), !group.getBoolean("isleaf"), group);
            treeNodes.add(node);
        }
        return treeNodes;
    }

    /**
     * Handles two toolbar items before their click proceeds; other keys pass through untouched.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case "tblitemclassstand":
                // The success tip is shown only after GoodsIssysPresetUtil.issysPreset returns, so
                // an exception there skips it.
                GoodsIssysPresetUtil.issysPreset();
                getView().showSuccessNotification(
                        ResManager.loadKDString("预置商品标准分类成功！",
                                "GoodsList_7", "bd-pbd-formplugin"));
                break;
            case "tblupgoods":
                // Any existing class under ZJ counts as already upgraded. In that case
                // GoodsUpgradeUtil.issysPreset is not called and only the message is shown, so
                // repeated clicks do not rerun the upgrade once ZJ classes exist.
                DynamicObjectCollection query = QueryServiceHelper.query(
                        MDRGOODSCLASS, "id", new QFilter[]{new QFilter("standard",
                                QCP.equals, Long.parseLong(ZJ))});
                if (query.size() > 0) {
                    getView().showSuccessNotification(
                            ResManager.loadKDString("数据已完成升级",
                                    "GoodsList_8", "bd-pbd-formplugin"));
                } else {
                    GoodsUpgradeUtil.issysPreset();
                    getView().showSuccessNotification(
                            ResManager.loadKDString("数据已完成升级",
                                    "GoodsList_8", "bd-pbd-formplugin"));
                    // The list is refreshed only on the branch that ran the upgrade.
                    getView().invokeOperation("refresh");
                }
                break;
            default:
                break;
        }
    }


    /**
     * Returns the platform of each enabled, openstatus "2" pmm_ecadmit row of the current tenant,
     * duplicates included and in query order. Callers treat an empty list as having no
     * authorization.
     */
    private List<String> getAdmittedPlatforms() {
        QFilter qFilter = new QFilter("enable", QCP.equals, Boolean.TRUE)
                .and(new QFilter("openstatus", QCP.equals, "2")
                        .and(new QFilter("tenantid", QCP.equals, RequestContext.getOrCreate().getTenantId())));
        DynamicObjectCollection ecadmitQuery = QueryServiceHelper.query("pmm_ecadmit",
                "id,number,name,platform", new QFilter[]{qFilter});
        List<String> list = new ArrayList<>(ecadmitQuery.size());
        if (ecadmitQuery.size() > 0) {
            for (DynamicObject dynamic : ecadmitQuery) {
                String source = dynamic.getString("platform");
                list.add(source);
            }
        }
        return list;
    }



    /**
     * Validates viewcommenttemp before it runs. Cancelling here stops the operation, so
     * showCommentTemplate in afterDoOperation is not reached.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        AbstractOperate formOperate = (AbstractOperate) args.getSource();

        String operateKey = formOperate.getOperateKey();

        if ("viewcommenttemp".equals(operateKey)) {
            BillList list = this.getView().getControl("billlistap");
            Object[] objects = list.getSelectedRows().getPrimaryKeyValues();

            // Rejects both a null key array and any count other than one, so later code can read
            // objects[0].
            if (objects == null || objects.length != 1) {
                getView().showTipNotification(ResManager.loadKDString("只能选择一行操作。", "GoodsList_28",
                        "scm-sou-formplugin"));
                args.setCancel(true);
                return;
            }

            DynamicObject goodsClass = QueryServiceHelper.queryOne("mdr_goodsclass",
                    "id,level", new QFilter[]{new QFilter("id", QCP.equals, objects[0])});

            // Only level-3 classes are accepted for template viewing; the class is looked up in
            // mdr_goodsclass by the selected key.
            if (goodsClass.getInt("level") != 3) {
                getView().showTipNotification(ResManager.loadKDString("仅有三级分类存在对应模板。", "GoodsList_29",
                        "scm-sou-formplugin"));
                args.setCancel(true);
                return;
            }
        }

    }


    /**
     * Acts only on operations that finished successfully; a null or failed result ends the method
     * before any list state is read. selectCol and fsp are shared by the cases below, and each
     * case that opens a form configures fsp itself.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult result = args.getOperationResult();
        if ((null == result) || (!result.isSuccess())) {
            return;
        }
        String key = args.getOperateKey();
        IListView listview = (IListView) this.getView();
        ListSelectedRowCollection selectCol = listview.getSelectedRows();
        FormShowParameter fsp = new FormShowParameter();
        switch (key) {
            case "disable":
                // disable: clears the homepage flag on every selected class once the disable has
                // succeeded.
                this.disableShow();
                break;
            case "show":
                // show and unshow: setMainShow returns "true" only when at least one loaded row
                // was changed and saved. So the success tip is skipped on an empty selection, on a
                // disabled row, or when no rows load.
                String show = this.setMainShow(true);
                if ("true".equals(show)) {
                    getView().showSuccessNotification(
                            ResManager.loadKDString("设置首页展示成功",
                                    "GoodsList_9", "bd-pbd-formplugin"));
                }
                break;
            case "unshow":
                String unshow = this.setMainShow(false);
                if ("true".equals(unshow)) {
                    getView().showSuccessNotification(
                            ResManager.loadKDString("取消首页展示成功",
                                    "GoodsList_10", "bd-pbd-formplugin"));
                }
                break;
            case "mallclass":
                // Only a single row goes on. More than one row is reported as an error, and an
                // empty selection falls through to break with no message.
                if (selectCol.size() > 1) {
                    listview.showErrorNotification(
                            ResManager.loadKDString("您一次只能选择一行来设置分类对应",
                                    "GoodsList_11", "bd-pbd-formplugin"));
                    return;
                }
                if (selectCol.size() > 0) {
                    ListSelectedRow row = selectCol.get(0);
                    String id = row.getPrimaryKeyValue().toString();
                    QFilter idfilter = new QFilter("id", QCP.equals, Long.parseLong(id));
                    DynamicObject category = QueryServiceHelper.queryOne(MDRGOODSCLASS, "id,level",
                            new QFilter[]{idfilter});
                    if (null != category) {
                        String level = category.get("level").toString();
                        if (!"3".equals(level)) {
                            this.getView().showTipNotification(
                                    ResManager.loadKDString("请选择[级次]=3的行设置分类对应",
                                            "GoodsList_12", "bd-pbd-formplugin"));
                            return;
                        }
                        // The selected class id is cached under "id". showGoodsF7,
                        // fillBackClassF7SelectedData, confirmCallBack and saveMdrg all read it
                        // back from the page cache.
                        this.getPageCache().put("id", id);
                        String standid = String.valueOf(this.getModel().getValue("cmbstandardlst"));
                        IPageCache redisBdCache = this.getPageCache();
                        // Setting showF7 suppresses the pending-count tip in propertyChanged until
                        // closedCallBack clears it.
                        redisBdCache.put("showF7", "unshowF7");
                        // Under a non-ZJ standard, the selected row is the eccatogryid side: the
                        // picker lists level-3 ZJ classes and closes with "leftentry". Under ZJ,
                        // the row is the selfcatogryid side: the picker lists level-3 classes of
                        // admitted standards and closes with "addentry". The cached showGoodsF7
                        // value records which mode is active for setComboEdit.
                        if (!ZJ.equals(standid)) {
                            this.showGoodsF7(false);
                            redisBdCache.put("showGoodsF7", "self");
                        } else {
                            this.showGoodsF7(true);
                            redisBdCache.put("showGoodsF7", "mal");
                        }
                    }
                }
                break;

            case "query":

                // Opens pbd_queryclass modally with the selected class ids under the "ids"
                // parameter. Any selected class that is not level 3 aborts with a tip before the
                // form opens. The same list is put into the map on every pass, so the map holds a
                // single entry.
                List<Object> list = new ArrayList<>();
                Map<String, Object> malmap = new HashMap<>(16);
                Set<Long> idSet = new HashSet<>(16);
                for (ListSelectedRow row : selectCol) {
                    String id = row.getPrimaryKeyValue().toString();
                    idSet.add(Long.parseLong(id));
                }
                QFilter idfilter = new QFilter("id", QCP.in, idSet);
                DynamicObjectCollection categories = QueryServiceHelper.query(MDRGOODSCLASS, "id,level",
                        new QFilter[]{idfilter});
                for (DynamicObject category : categories) {
                    String level = category.get("level").toString();
                    if (!"3".equals(level)) {
                        this.getView().showTipNotification(
                                ResManager.loadKDString("请选择[级次]=3的行查看对应明细",
                                        "GoodsList_13", "bd-pbd-formplugin"));
                        return;
                    }
                    list.add(category.get("id"));
                    malmap.put("ids", list);
                }

                CloseCallBack closeCallBack = new CloseCallBack();
                fsp.setFormId("pbd_queryclass");
                fsp.setCustomParams(malmap);
                fsp.setCloseCallBack(closeCallBack);
                fsp.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(fsp);
                break;
            case "updateclass":
                // updateclass and importdata2 both need at least one admitted platform and pass
                // the list as "source". Their close callbacks, "update" and "add", only refresh
                // the list in closedCallBack.
                List<String> malList = this.getAdmittedPlatforms();
                Map<String, Object> map = new HashMap<>(malList.size());
                if (malList.size() > 0) {
                    map.put("source", malList);
                    fsp.setFormId("pbd_updateclass");
                    fsp.setCustomParams(map);
                    fsp.setCloseCallBack(new CloseCallBack(this, "update"));
                    fsp.getOpenStyle().setShowType(ShowType.Modal);
                    this.getView().showForm(fsp);
                } else {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("无授权，不能更新电商分类！",
                                    "GoodsList_14", "bd-pbd-formplugin"));
                }
                break;
            case "importdata2":
                List<String> importList = this.getAdmittedPlatforms();
                Map<String, Object> importMap = new HashMap<>(importList.size());
                if (importList.size() > 0) {
                    importMap.put("source", importList);
                    fsp.setFormId("pbd_syncclass");
                    fsp.setCustomParams(importMap);
                    fsp.setCloseCallBack(new CloseCallBack(this, "add"));
                    fsp.getOpenStyle().setShowType(ShowType.Modal);
                    this.getView().showForm(fsp);
                } else {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("无授权，不能从电商平台引入！",
                                    "GoodsList_15", "bd-pbd-formplugin"));
                }
                break;
            // Reached only when beforeDoOperation let the operation through with one level-3 row.
            case "viewcommenttemp":
                this.showCommentTemplate(args);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the comment template for the first successful key, read-only in view status, in a new
     * main tab. The successful keys come from the operation result, which beforeDoOperation
     * limited to one selected row.
     */
    private void showCommentTemplate(AfterDoOperationEventArgs args) {
        if (args.getOperationResult().isSuccess()) {
            List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();

            // Prefers an enabled template bound to the first successful class and not marked for
            // all use. If none exists, it falls back to any enabled all-use template. Without
            // either, a tip says so.
            QFilter tempQFilter = new QFilter("commtplclassentry.class.id", "=", successPkIds.get(0));
            // The conditions are chained with and, comparing enable and alluse as the text values
            // "1" and "0".
            tempQFilter.and("enable", "=", "1");
            tempQFilter.and("alluse", "=", "0");

            DynamicObject commentTemplate = BusinessDataServiceHelper.loadSingleFromCache(
                    "pmm_commenttemplate", "id", tempQFilter.toArray());

            if (commentTemplate == null) {
                QFilter allUseQFilter = new QFilter("alluse", "=", "1");
                allUseQFilter.and("enable", "=", "1");
                commentTemplate = BusinessDataServiceHelper.loadSingleFromCache(
                        "pmm_commenttemplate", "id", allUseQFilter.toArray());
            }
            if (commentTemplate == null) {
                getView().showTipNotification(ResManager.loadKDString("未找到可用的评价模板。", "GoodsList_30",
                        "bd-pbd-formplugin"));
                return;
            }

            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("pmm_commenttemplate");
            showParameter.setPkId(commentTemplate.getLong("id"));
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.VIEW);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * Opens a picker of mdr_goodsclass rows for pairing the cached class id, preselects its
     * current partners, and sets a caption built from the class's number and name. selfBuilt is
     * passed as the second argument of createShowListForm. The true branch may preselect several
     * rows; the false branch preselects at most one.
     */
    private void showGoodsF7(boolean selfBuilt) {
        String classId = this.getPageCache().get("id");
        String[] seleteds = null;
        ListShowParameter lsp = ShowFormHelper.createShowListForm(MDRGOODSCLASS, selfBuilt);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ResManager.loadKDString("设置分类对应\t",
                "GoodsList_16", "bd-pbd-formplugin"));
        if (selfBuilt) {
            // As the selfcatogryid side, every eccatogryid already paired with this class is
            // preselected; with no pairings, nothing is preselected.
            QFilter qFilter = new QFilter("selfcatogryid", QCP.equals, Long.parseLong(classId));
            DynamicObjectCollection categories = QueryServiceHelper.query(PBDGOODSCATEGORY,
                    "eccatogryid", new QFilter[]{qFilter});
            if (categories.size() > 0) {
                seleteds = new String[categories.size()];
                for (int i = 0; i < categories.size(); i++) {
                    DynamicObject object = categories.get(i);
                    seleteds[i] = object.getString("eccatogryid");
                }
            }
            QFilter selfqFilter = new QFilter("id", QCP.equals, Long.parseLong(classId));
            DynamicObject queryOne = QueryServiceHelper.queryOne(MDRGOODSCLASS,
                    "number,name", new QFilter[]{selfqFilter});
            // Number and name are cut to their first 10 characters with "..." added. For example,
            // the 12-character number "010203040506" becomes "0102030405...". The lookup expects
            // the cached id to exist, since it came from the selected row.
            String number = queryOne.getString("number");
            String name = queryOne.getString("name");
            if (number.length() > 10) {
                number = number.substring(0, 10);
                stringBuilder.append(ResManager.loadKDString("(自建分类编码：",
                        "GoodsList_17", "bd-pbd-formplugin")).append(number).
                        append("...").append(' ');

            } else {
                stringBuilder.append(ResManager.loadKDString("(自建分类编码：",
                        "GoodsList_17", "bd-pbd-formplugin")).append(number).
                        append(' ');
            }
            if (name.length() > 10) {
                name = name.substring(0, 10);
                stringBuilder.append(ResManager.loadKDString("自建分类名称：",
                        "GoodsList_18", "bd-pbd-formplugin")).append(name).
                        append("...").append(')');
            } else {
                stringBuilder.append(ResManager.loadKDString("自建分类名称：",
                        "GoodsList_18", "bd-pbd-formplugin")).append(name).
                        append(')');
            }
            lsp.setCloseCallBack(new CloseCallBack(this, "addentry"));
            DynamicObjectCollection dyos = this.getStandardDyos();
            // Limits the picker to level-3 classes under any admitted standard; if no pmm_ecadmit
            // rows qualify, the in-filter receives an empty list.
            List<Long> stdList = new ArrayList<>();
            for (DynamicObject dyo : dyos) {
                stdList.add(dyo.getLong("standard.id"));
            }
            QFilter level3Filter = new QFilter("level", QCP.equals, Integer.parseInt("3"))
                    .and(new QFilter("standard", QCP.in, stdList));
            lsp.getListFilterParameter().getQFilters().add(level3Filter);

        } else {
            // As the eccatogryid side, queryOne preselects one existing partner when any pairing
            // exists.
            QFilter qFilter = new QFilter("eccatogryid", QCP.equals, Long.parseLong(classId));
            DynamicObject categories = QueryServiceHelper.queryOne(PBDGOODSCATEGORY,
                    "selfcatogryid", new QFilter[]{qFilter});
            if (categories != null) {
                seleteds = new String[1];
                seleteds[0] = categories.getString("selfcatogryid");
            }
            QFilter selfqFilter = new QFilter("id", QCP.equals, Long.parseLong(classId));
            DynamicObject queryOne = QueryServiceHelper.queryOne(MDRGOODSCLASS,
                    "number,name", new QFilter[]{selfqFilter});
            String number = queryOne.getString("number");
            String name = queryOne.getString("name");
            if (number.length() > 10) {
                number = number.substring(0, 10);
                stringBuilder.append(ResManager.loadKDString("(电商分类编码：",
                        "GoodsList_19", "bd-pbd-formplugin")).append(number).
                        append("...").append(' ');
            } else {
                stringBuilder.append(ResManager.loadKDString("(电商分类编码：",
                        "GoodsList_19", "bd-pbd-formplugin")).append(number).
                        append(' ');
            }
            if (name.length() > 10) {
                name = name.substring(0, 10);
                stringBuilder.append(ResManager.loadKDString("电商分类名称：",
                        "GoodsList_20", "bd-pbd-formplugin")).append(name).
                        append("...").append(')');
            } else {
                stringBuilder.append(ResManager.loadKDString("电商分类名称：",
                        "GoodsList_20", "bd-pbd-formplugin")).append(name).
                        append(')');
            }
            lsp.setCloseCallBack(new CloseCallBack(this, "leftentry"));
            // Limits the picker to level-3 classes under ZJ.
            QFilter level3Filter = new QFilter("level", QCP.equals, Integer.parseInt("3"))
                    .and(new QFilter("standard", QCP.equals, Long.parseLong(ZJ)));
            lsp.getListFilterParameter().getQFilters().add(level3Filter);
        }
        // setSelectedRows is called only when there is something to preselect.
        if (seleteds != null) {
            lsp.setSelectedRows(seleteds);
        }
        lsp.setCaption(stringBuilder.toString());
        this.getView().showForm(lsp);
    }

    /**
     * For the two picker actions, showF7 and showGoodsF7 are cleared first, even when the picker
     * closed without a selection. This brings back the pending-count tip and the full combo list.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        List<ListSelectedRow> returnData = (List<ListSelectedRow>) e.getReturnData();
        if (StringUtils.equals(actionId, "addentry") || StringUtils.equals(actionId, "leftentry")) {
            IPageCache redisBdCache = this.getPageCache();
            redisBdCache.put("showF7", null);
            redisBdCache.put("showGoodsF7", null);
            if (returnData == null) {
                return;
            }
            // Selected keys are cached as a comma-joined string; for example, keys 11 and 12
            // become "11,12". confirmCallBack splits this string back apart if the user confirms a
            // replacement.
            List<String> returnDataList = new ArrayList<>(returnData.size());
            for (ListSelectedRow row : returnData) {
                returnDataList.add(String.valueOf(row.getPrimaryKeyValue()));
            }
            this.getPageCache().put("returnData", String.join(",", returnDataList));
            this.fillBackClassF7SelectedData(actionId, returnData);
        } else if (StringUtils.equals(actionId, "add")) {
            this.getView().invokeOperation("refresh");
        } else if (StringUtils.equals(actionId, "update")) {
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * Turns the picker result into pairings. If any selected id is already an eccatogryid in an
     * enabled mapping, it caches those ids under "goodsid" and asks for confirmation, leaving the
     * writes to confirmCallBack. Otherwise it writes the pairings at once, through saveMdrg or the
     * leftentry branch, and refreshes.
     */
    private void fillBackClassF7SelectedData(String actionId, Object returnData) {
        String classId = this.getPageCache().get("id");
        String selfcatogryid = null;
        String source = null;
        if (returnData == null) {
            return;
        }
        List<String> selectedClassIds = new ArrayList<>();

        // Only a ListSelectedRowCollection contributes ids. Any other shape leaves the list empty,
        // and the method returns without writing.
        if (StringUtils.isNotBlank(returnData) && returnData instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection) returnData;
            for (ListSelectedRow row : rows) {
                selectedClassIds.add(row.getPrimaryKeyValue().toString());
            }
        }
        if (selectedClassIds.isEmpty()) {
            return;
        }
        DynamicObjectCollection classColl = QueryServiceHelper.query(PBDGOODSCATEGORY, "eccatogryid",
                new QFilter[]{new QFilter("enable", QCP.equals, Boolean.TRUE)});

        List<String> eccatogryList = new ArrayList<>();
        if (classColl.size() > 0) {
            for (DynamicObject dynamic : classColl) {
                String eccatogryid = dynamic.getString("eccatogryid");
                eccatogryList.add(eccatogryid);
            }
        }
        // Example: selected ids 5 and 6, checked against enabled mappings whose eccatogryid values
        // are 6 and 9, give the conflicting ids [6].
        List<Long> conflictingIds = new ArrayList<>();
        for (String s : selectedClassIds) {
            if (eccatogryList.contains(s)) {
                conflictingIds.add(Long.parseLong(s));
            }
        }
        StringBuilder nameBuilder = new StringBuilder();
        String selfClassName = null;
        QFilter qf = new QFilter("eccatogryid", QCP.in, conflictingIds);
        DynamicObjectCollection goods = QueryServiceHelper.query(PBDGOODSCATEGORY, "selfcatogryid.name," +
                "eccatogryid.name", new QFilter[]{qf});
        // nameBuilder collects every conflicting e-commerce name with a trailing comma.
        // selfClassName keeps only the last row's self-built name, so the prompt shows one
        // self-built class even when several are involved.
        for (DynamicObject object : goods) {
            nameBuilder.append(object.getString("eccatogryid.name")).append(',');
            selfClassName = object.getString("selfcatogryid.name");
        }
        // The prompt uses OKCancel and the "confirm" callback id. The cached "goodsid" string,
        // such as "6" or "6,8", is what confirmCallBack parses.
        if (conflictingIds.size() > 0) {
            List<String> goodsList = new ArrayList<>(conflictingIds.size());
            for (Long id : conflictingIds) {
                goodsList.add(String.valueOf(id));
            }
            this.getPageCache().put("goodsid", String.join(",", goodsList));
            this.getView().showConfirm(ResManager.loadKDString("是否更新原有对应关系？",
                    "GoodsList_21", "bd-pbd-formplugin"),
                    MessageFormat.format(ResManager.loadKDString("所选电商商品分类{0}已与其他自建商品分类{1}存在对应关系，" +
                                    "是否更新原有对应关系？",
                            "GoodsList_22", "bd-pbd-formplugin"), nameBuilder, selfClassName),
                    MessageBoxOptions.OKCancel, null,
                    new ConfirmCallBackListener("confirm"));
        } else {


            // For addentry, the cached id is the selfcatogryid side, so saveMdrg replaces all of
            // its pairings with the selected classes.
            if ("addentry".equals(actionId)) {

                this.saveMdrg(selectedClassIds);
            }

            if ("leftentry".equals(actionId)) {
                // Each selected self-built id becomes one mapping row against the e-commerce class
                // in classId. source is taken from classId's standard, so every row in the loop
                // gets the same value.
                List<DynamicObject> dyoList = new ArrayList<>(selectedClassIds.size());
                for (String s : selectedClassIds) {
                    DynamicObject dyo = BusinessDataServiceHelper.newDynamicObject(PBDGOODSCATEGORY);
                    selfcatogryid = s;
                    source = this.queryClassSource(classId);
                    dyo.set("source", source);
                    dyo.set("selfcatogryid", selfcatogryid);
                    dyo.set("eccatogryid", Long.parseLong(classId));
                    dyo.set("status", "C");
                    dyo.set("enable", "1");
                    Date date = new Date();
                    dyo.set("creator", RequestContext.get().getUserId());
                    dyo.set("createtime", date);
                    dyo.set("modifier", RequestContext.get().getUserId());
                    dyo.set("modifytime", date);
                    dyoList.add(dyo);
                }
                // selectedClassIds is non-empty here, so selfcatogryid ends the loop holding the
                // last selected id. Existing rows for this eccatogryid and source are deleted
                // before the new ones are saved, so the new rows are not caught by the delete.
                QFilter qfilter = new QFilter("eccatogryid", QCP.equals, Long.parseLong(classId))
                        .and(new QFilter("source", QCP.equals, source));
                DynamicObject oldMapping = QueryServiceHelper.queryOne(PBDGOODSCATEGORY, "selfcatogryid",
                        new QFilter[]{qfilter});
                // queryOne returns one old row. Only that row's selfcatogryid class is checked for
                // remaining mappings and has its selfclassification cleared when none remain.
                if (oldMapping != null) {
                    String selfcatid = oldMapping.getString("selfcatogryid");
                    //删除原有关联关系
                    DeleteServiceHelper.delete(PBDGOODSCATEGORY, new QFilter[]{qfilter});
                    DynamicObjectCollection query = QueryServiceHelper.query(PBDGOODSCATEGORY,
                            "selfcatogryid.name", new QFilter[]{new QFilter("selfcatogryid", QCP.equals,
                                    Long.parseLong(selfcatid))});
                    if (query.size() == 0) {
                        //更新自建分类对应字段
                        DynamicObject dys = BusinessDataServiceHelper.loadSingle(MDRGOODSCLASS,
                                "id,selfclassification", new QFilter[]{new QFilter("id", QCP.equals,
                                        Long.parseLong(selfcatid))});
                        dys.set("selfclassification", null);
                        SaveServiceHelper.save(dys.getDataEntityType(), new DynamicObject[]{dys});

                    }
                }

                //更新电商分类
                //查询后更新电商分类
                this.updateCommerce(selfcatogryid, classId);
                // The new rows are saved after updateCommerce has marked the last selected class
                // and written its name onto the class in classId.
                SaveServiceHelper.save(dyoList.toArray(new DynamicObject[0]));
                this.getView().showSuccessNotification(
                        ResManager.loadKDString("对应关系保存成功",
                                "GoodsList_24", "bd-pbd-formplugin"));
            }
            // The list refreshes after either branch, including addentry, whose saveMdrg has
            // already shown its own tip.
            this.getView().invokeOperation("refresh");

        }
    }

    /**
     * Completes a replacement the user confirmed. It deletes the existing mappings of the
     * conflicting eccatogryid values, clears selfclassification on the former partners left with
     * no mapping and on the chosen classes, then calls saveMdrg with every selected id. Any other
     * result leaves the data unchanged.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();
        if ("confirm".equals(callBackId)) {
            if (e.getResult().compareTo(MessageBoxResult.Yes) == 0) {
                String returnData = this.getPageCache().get("returnData");

                // Both cache entries must have been written by closedCallBack and
                // fillBackClassF7SelectedData; a null entry would throw here.
                String[] split = returnData.split(",");
                List<String> selectedList = new ArrayList<>(split.length);
                selectedList.addAll(Arrays.asList(split));

                String goodsid = this.getPageCache().get("goodsid");
                String[] goodsidsplit = goodsid.split(",");
                List<String> goodsidList = new ArrayList<>(goodsidsplit.length);
                goodsidList.addAll(Arrays.asList(goodsidsplit));

                List<Long> goodsList = new ArrayList<>(goodsidsplit.length);
                for (String id : goodsidList) {
                    goodsList.add(Long.parseLong(id));
                }
                //删除所选电商分类原有对应自建分类
                QFilter qfilter = new QFilter("eccatogryid", QCP.in, goodsList);
                DynamicObjectCollection collection = QueryServiceHelper.query(PBDGOODSCATEGORY,
                        "selfcatogryid", new QFilter[]{qfilter});
                Set<Long> collSet = new HashSet<>();
                // With no existing rows for these ids, nothing is deleted or cleared, and saveMdrg
                // runs directly.
                if (collection.size() > 0) {
                    for (DynamicObject dyn : collection) {
                        collSet.add(dyn.getLong("selfcatogryid"));
                    }
                    DeleteServiceHelper.delete(PBDGOODSCATEGORY, new QFilter[]{qfilter});
                    //更新对应原有自建分类
                    QFilter filter = new QFilter("selfcatogryid", "in", collSet);
                    DynamicObjectCollection remainingMappings = QueryServiceHelper.query(PBDGOODSCATEGORY,
                            "selfcatogryid,selfcatogryid.name", new QFilter[]{filter});
                    QFilter filterid;
                    // Example: former partners {100, 101}, where 101 still has another mapping
                    // after the delete, give an update filter on [100] only. With no remaining
                    // mappings, all of collSet is cleared.
                    if (remainingMappings.size() == 0) {
                        filterid = new QFilter("id", "in", collSet);
                    } else {
                        List<Long> selfList = new ArrayList<>();
                        for (DynamicObject dyn : remainingMappings) {
                            selfList.add(dyn.getLong("selfcatogryid"));
                        }
                        //仅清空已无任何对应关系的自建分类
                        List<Long> updateList = new ArrayList<>();
                        for (Long s : collSet) {
                            if (!selfList.contains(s)) {
                                updateList.add(s);
                            }
                        }
                        filterid = new QFilter("id", "in", updateList);
                    }
                    DynamicObject[] oldSelfClasses = BusinessDataServiceHelper.load(MDRGOODSCLASS,
                            "id,selfclassification", new QFilter[]{filterid});
                    for (DynamicObject dyn : oldSelfClasses) {
                        dyn.set("selfclassification", null);
                    }
                    SaveServiceHelper.save(oldSelfClasses);
                    // The chosen classes' own selfclassification is cleared here, and saveMdrg
                    // writes the new name onto them afterwards.
                    QFilter chosenClassFilter = new QFilter("id", "in", goodsList);
                    DynamicObject[] dynArr = BusinessDataServiceHelper.load(MDRGOODSCLASS,
                            "id,selfclassification", new QFilter[]{chosenClassFilter});
                    for (DynamicObject dyn : dynArr) {
                        dyn.set("selfclassification", null);
                    }
                    SaveServiceHelper.save(dynArr);
                }
                // saveMdrg pairs these ids with the cached "id" as the selfcatogryid side, as in
                // addentry.
                this.saveMdrg(selectedList);
                this.getView().invokeOperation("refresh");
            }
        }
    }

    /**
     * Replaces every pairing of the cached class with one new row per selected id. Old rows are
     * deleted and their partners' selfclassification is cleared. Then the cached class gets the
     * GoodsList_25 text, each selected level-3 class gets the cached class's name, and the new
     * rows are saved last.
     */
    private void saveMdrg(List<String> selectedClassIds) {
        String classId = this.getPageCache().get("id");
        List<Long> selectedList = new ArrayList<>(selectedClassIds.size());
        List<DynamicObject> dyoList = new ArrayList<>(selectedClassIds.size());
        for (String eccatogryid : selectedClassIds) {
            DynamicObject dyo = BusinessDataServiceHelper.newDynamicObject(PBDGOODSCATEGORY);
            selectedList.add(Long.parseLong(eccatogryid));
            // source is taken from each selected class's own standard through queryClassSource, so
            // rows in one call can carry different sources.
            dyo.set("source", this.queryClassSource(eccatogryid));
            dyo.set("selfcatogryid", classId);
            dyo.set("eccatogryid", eccatogryid);
            dyo.set("status", "C");
            dyo.set("enable", "1");
            Date date = new Date();
            dyo.set("creator", RequestContext.get().getUserId());
            dyo.set("createtime", date);
            dyo.set("modifier", RequestContext.get().getUserId());
            dyo.set("modifytime", date);
            dyoList.add(dyo);
        }

        // Deleting before the new rows are saved keeps the fresh rows out of the delete.
        QFilter qfilter = new QFilter("selfcatogryid", QCP.equals, Long.parseLong(classId));
        DynamicObjectCollection collection = QueryServiceHelper.query(PBDGOODSCATEGORY,
                "eccatogryid", new QFilter[]{qfilter});
        List<Long> classList = new ArrayList<>();
        if (collection.size() > 0) {
            for (DynamicObject dynamicObject : collection) {
                Long eccatogryid = dynamicObject.getLong("eccatogryid");
                classList.add(eccatogryid);
            }
            DeleteServiceHelper.delete(PBDGOODSCATEGORY, new QFilter[]{qfilter});
            //自建分类对应关系置空
            QFilter updatefilter = new QFilter("id", QCP.in, classList).
                    and(new QFilter("level", QCP.equals, Integer.parseInt("3")));
            DynamicObject[] dysArr = BusinessDataServiceHelper.load(MDRGOODSCLASS,
                    "id,selfclassification", new QFilter[]{updatefilter});
            for (DynamicObject dys : dysArr) {
                dys.set("selfclassification", null);
            }
            SaveServiceHelper.save(dysArr);
        }
        //更新自建分类对应电商分类
        QFilter filter = new QFilter("id", QCP.equals, Long.parseLong(classId))
                .and(new QFilter("level", QCP.equals, Integer.parseInt("3")));
        // Because of the level-3 filter, loadSingle finds a row only when the cached class is
        // level 3, which mallclass checked before opening the picker.
        DynamicObject dys = BusinessDataServiceHelper.loadSingle(MDRGOODSCLASS, "id,name,selfclassification",
                new QFilter[]{filter});
        String msg = ResManager.loadKDString("已对应", "GoodsList_25", "bd-pbd-formplugin");
        dys.set("selfclassification", msg);
        SaveServiceHelper.save(dys.getDataEntityType(), new DynamicObject[]{dys});
        //更新电商分类对应自建分类
        QFilter classfilter = new QFilter("id", QCP.in, selectedList)
                .and(new QFilter("level", QCP.equals, Integer.parseInt("3")));
        DynamicObject[] dynArr = BusinessDataServiceHelper.load(MDRGOODSCLASS,
                "id,selfclassification", new QFilter[]{classfilter});
        for (DynamicObject dyn : dynArr) {
            // Example: a cached class named "Tea" writes "Tea" into the selfclassification of each
            // selected level-3 class.
            dyn.set("selfclassification", dys.getString("name"));
        }
        SaveServiceHelper.save(dynArr);
        SaveServiceHelper.save(dyoList.toArray(new DynamicObject[0]));
        this.getView().showSuccessNotification(
                ResManager.loadKDString("对应关系保存成功",
                        "GoodsList_24", "bd-pbd-formplugin"));
    }

    /**
     * Marks the class in selfcatogryid with the GoodsList_25 text and writes its name into the
     * selfclassification of the class in classId. Both loads require level 3, and each row is
     * saved separately.
     */
    private void updateCommerce(String selfcatogryid, String classId) {
        //更新自建分类
        QFilter filters = new QFilter("id", QCP.equals, Long.parseLong(selfcatogryid))
                .and(new QFilter("level", QCP.equals, Integer.parseInt("3")));
        DynamicObject dyn = BusinessDataServiceHelper.loadSingle(MDRGOODSCLASS,
                "id,name,selfclassification", new QFilter[]{filters});
        String msg = ResManager.loadKDString("已对应", "GoodsList_25", "bd-pbd-formplugin");
        dyn.set("selfclassification", msg);
        SaveServiceHelper.save(dyn.getDataEntityType(), new DynamicObject[]{dyn});
        //更新电商分类
        QFilter filter = new QFilter("id", QCP.equals, Long.parseLong(classId))
                .and(new QFilter("level", QCP.equals, Integer.parseInt("3")));
        DynamicObject dys = BusinessDataServiceHelper.loadSingle(MDRGOODSCLASS,
                "id,selfclassification", new QFilter[]{filter});
        dys.set("selfclassification", dyn.getString("name"));
        SaveServiceHelper.save(dys.getDataEntityType(), new DynamicObject[]{dys});
    }

    /**
     * Resolves a class id to its standard, then resolves that standard to a platform through
     * querysource; returns null when no class has this id.
     */
    private String queryClassSource(Object id) {
        String source = null;
        QFilter filter = new QFilter("id", QCP.equals, Long.parseLong(String.valueOf(id)));
        DynamicObjectCollection categories = QueryServiceHelper.query(MDRGOODSCLASS,
                "id,name,standard.id", new QFilter[]{filter});
        if (categories.size() > 0) {
            DynamicObject dynamicObject = categories.get(0);
            String standard = dynamicObject.getString("standard.id");
            source = this.querysource(standard);
        }
        return source;
    }

    /**
     * 根据标准ID查询电商平台来源数据
     *
     * @param standard 标准ID
     * @return 返回电商平台来源数据，未查到时返回"1"
     */
    private String querysource(String standard) {
        // The standard must be numeric text, or Long.parseLong throws. The lookup goes through the
        // cache, and the "1" fallback applies only when no pmm_ecadmit row matches.
        QFilter filter = new QFilter("standard", QCP.equals, Long.parseLong(standard));
        DynamicObject dyo = BusinessDataServiceHelper.loadSingleFromCache("pmm_ecadmit",
                new QFilter[]{filter});
        return null != dyo ? dyo.getString("platform") : "1";
    }

    /**
     * desc 首页展示
     *
     * @param isShow 是否首页展示
     * @return 处理成功返回"true"，校验不通过返回"false"
     */
    private String setMainShow(boolean isShow) {
        String result = null;
        IListView listview = (IListView) this.getView();
        ListSelectedRowCollection selectCol = listview.getSelectedRows();

        // An empty selection returns "false" after a tip, without loading or saving anything.
        if (selectCol.size() == 0) {
            listview.showTipNotification(
                    ResManager.loadKDString("请选择要执行的数据",
                            "GoodsList_26", "bd-pbd-formplugin"));
            return "false";
        }
        List<Long> ids = new ArrayList<>();
        for (ListSelectedRow row : selectCol) {
            Long id = Long.parseLong(row.getPrimaryKeyValue().toString());
            ids.add(id);
        }
        QFilter idfilter = new QFilter("id", QCP.in, ids);
        DynamicObject[] categories = BusinessDataServiceHelper.load(MDRGOODSCLASS,
                "id,isonhomepage,enable", new QFilter[]{idfilter});

        // When showing, the first disabled class returns "false" before the save, so no selected
        // class is saved even if earlier ones were already updated in memory. Hiding never checks
        // enable. Example: class A enabled followed by class B with enable "0" leaves both
        // unchanged.
        for (DynamicObject category : categories) {
            if (isShow) {
                String enable = category.getString("enable");
                if ("0".equals(enable)) {
                    this.getView().showMessage(
                            ResManager.loadKDString("已禁用的商品分类不能首页展示！",
                                    "GoodsList_27", "bd-pbd-formplugin"));
                    return "false";
                }
                category.set("isonhomepage", 1);
            } else {
                category.set("isonhomepage", 0);
            }
            // result becomes "true" once any loaded row is processed. If no rows load, it stays
            // null and callers show no success tip.
            result = "true";
        }
        // Saves and refreshes so the list reflects the new flags.
        SaveServiceHelper.save(categories);
        this.getView().invokeOperation("refresh");
        return result;
    }


    /**
     * desc 禁用取消首页展示
     */
    private void disableShow() {
        // Runs after a successful disable. It clears isonhomepage on every selected class without
        // checking enable, then saves and refreshes.
        IListView listview = (IListView) this.getView();
        ListSelectedRowCollection selectCol = listview.getSelectedRows();
        List<Long> ids = new ArrayList<>();
        for (ListSelectedRow row : selectCol) {
            Long id = Long.parseLong(row.getPrimaryKeyValue().toString());
            ids.add(id);
        }
        QFilter idfilter = new QFilter("id", QCP.in, ids);
        DynamicObject[] categories = BusinessDataServiceHelper.load(MDRGOODSCLASS,
                "id,isonhomepage", new QFilter[]{idfilter});
        for (DynamicObject category : categories) {
            category.set("isonhomepage", 0);
        }
        SaveServiceHelper.save(categories);
        this.getView().invokeOperation("refresh");
    }


}
