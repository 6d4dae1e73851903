/*
 * Form plugin for the goods classification edit page that guards operations, locks fields and
 * narrows the parent picker. On save, a level-3 record with an empty selfclassification gets a
 * localized placeholder. On new, the chosen classification standard is loaded, and if its enable
 * flag is "0" the operation is cancelled and the view closed. After load, a record whose standard
 * id differs from ZJ has its key fields disabled and its save buttons hidden. After new data, the
 * standard id is copied from the parent page cache into the model and this page's cache, and the
 * parent F7 picker lists only non-level-3 classes of that standard.
 */
package kd.bd.pbd.plugin;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The class is its own F7 listener, so beforeF7Select below runs for every field registered in
 * registerListener.
 */
public class GoodsEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

    private static final String PARENT = "parent";
    private static final String NUMBER = "number";
    private static final String GROUPSTANDARD = "groupStandard";
    /**
     * Compared with the loaded standard's id string in afterLoadData; only records under this
     * standard stay editable.
     */
    private static final String ZJ = "944841720602823680";      // 自建标准id
    /**
     * Lowest tier level, used as a string in the save check and parsed to an int for the F7
     * filter.
     */
    private static final String THREE="3";
		
		@Override
		public void beforeDoOperation(BeforeDoOperationEventArgs args) {
				super.beforeDoOperation(args);
				// The operation key picks the branch; keys other than save and new pass through
				// the switch with no effect.
				AbstractOperate formOperate = (AbstractOperate) args.getSource();
				String operateKey = formOperate.getOperateKey();
				switch (operateKey) {
            case "save":
                String level = getModel().getValue("level").toString();
                String selfclassification = getModel().getValue("selfclassification").toString();
                // A level-3 record must carry a selfclassification, so an empty one gets the
                // localized placeholder before saving; e.g. level "3" with "" gets the
                // placeholder, while level "2" with "" stays empty.
                if( THREE.equals(level) && selfclassification.isEmpty() ) {
                    getModel().setValue("selfclassification",ResManager.loadKDString("未对应","GoodsEdit_0",
                            "bd-pbd-formplugin"));
                }else{
                    getModel().setValue("selfclassification",selfclassification);
                }
                break;
            case "new":
                Object standarObj = getModel().getValue("standard");
                if (standarObj instanceof DynamicObject) {
                    DynamicObject standarDyo = (DynamicObject) standarObj;
                    // The primary key is parsed to a long so the filter matches the numeric id,
                    // and only enable is loaded because that is the only field the check reads.
                    QFilter standarIdFilter = new QFilter("id", "=", Long.parseLong(standarDyo.getPkValue().toString()));
                    DynamicObject[] standarDynObjs = BusinessDataServiceHelper.load(
                            "bd_goodsclassstandard",
                            "enable",
                            standarIdFilter.toArray()
                    );
                    // An enable value of "0" marks the standard disabled: cancelling the args
                    // stops the new operation, and the view closes after the message; if no
                    // standard record is found the operation goes ahead.
                    if (standarDynObjs != null && standarDynObjs.length > 0 && "0".equals(standarDynObjs[0].getString("enable"))) {
                        args.setCancel(true);
                        this.getView().showMessage(ResManager.loadKDString("商品分类标准使用状态为禁用，不允许新增商品分类。",
                                "GoodsEdit_1", "bd-pbd-formplugin"));
                        this.getView().close();
                    }
                }
                break;
				}
		}

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        DynamicObject standar = (DynamicObject) getModel().getValue("standard");
        String id = standar.getString("id");
        // Any standard other than ZJ makes the form read-only: number, name, parent and both radio
        // fields are disabled and both save buttons hidden.
        if (!ZJ.equals(id)) {
            // 编辑状态只读
            this.getView().setEnable(Boolean.FALSE, new String[] { NUMBER });
            this.getView().setEnable(Boolean.FALSE, new String[] { "name" });
            this.getView().setEnable(Boolean.FALSE, new String[] { PARENT });
            this.getView().setEnable(Boolean.FALSE, new String[] { "radiofield" });
            this.getView().setEnable(Boolean.FALSE, new String[] { "radiofield1" });
            this.getView().setVisible(Boolean.FALSE, new String[] { "btnsave" });
            this.getView().setVisible(Boolean.FALSE, new String[] { "btnsaveandnew" });
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 父视图
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        if (parentView != null) {
            IPageCache pageCache = parentView.getService(IPageCache.class);
            String standard = pageCache.get("standard");
            // A blank or missing cache entry skips the default, leaving standard unset on the new
            // record.
            if (StringUtils.isNotBlank(standard)) {
                Long groupStandard = Long.valueOf(standard);
                getModel().setValue("standard", groupStandard);
                // 新增时保存商品分组的groupStandard
                getPageCache().put("standard", standard);
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the parent field is registered, so beforeF7Select filters that picker alone.
        this.addF7Listener(this, PARENT);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        // 父级设置过滤
        if (PARENT.equals(key)) {
            FormShowParameter parameter = getView().getParentView().getFormShowParameter();
            // Zero means no standard was found, which leaves the picker unfiltered below.
            long groupStandard = 0;
            // A groupStandard custom param on the parent view's show parameter wins; otherwise the
            // parent page cache entry is used, as in afterCreateNewData.
            if (parameter.getCustomParam(GROUPSTANDARD) != null) {
                groupStandard = Long.parseLong(parameter.getCustomParam(GROUPSTANDARD).toString());
            } else {
                IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
                IPageCache pageCache = parentView.getService(IPageCache.class);
                String standard = pageCache.get("standard");
                if (StringUtils.isNotBlank(standard)) {
                    groupStandard = Long.parseLong(standard);
                }
            }
            // 前端设置属性
            if (groupStandard > 0) {
                ListShowParameter listShowParameter = (ListShowParameter) e.getFormShowParameter();
                listShowParameter.setCustomParam(GROUPSTANDARD, groupStandard);
                // Limits the list to classes of the same standard whose level is not 3, so a
                // level-3 class cannot be picked as a parent; e.g. groupStandard 5 gives standard
                // = 5 and level != 3, and the custom param passes 5 on to the list form.
                QFilter standardFilter = new QFilter("standard", "=", groupStandard).and(new QFilter(
                    "level", "!=", Integer.parseInt(THREE)));
                listShowParameter.getListFilterParameter().getQFilters().add(standardFilter);
            }
        }
    }

    /**
     * Names without a BasedataEdit control are ignored, so listing an absent field does not throw
     * here.
     */
    private void addF7Listener(BeforeF7SelectListener form, String... f7Name) {
        for (String s : f7Name) {
            BasedataEdit f7 = this.getControl(s);
            if (f7 != null) {
                f7.addBeforeF7SelectListener(form);
            }
        }
    }
}
