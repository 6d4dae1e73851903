/*
 * Form plugin for a member user form that limits the type combo to two localized user types and
 * fills customerinfo from the chosen business partner. afterBindData builds the combo, which also
 * sets type and usertype to the default 4, and then copies the bound user's usertype into type.
 * Each change of bizpartner rebuilds the combo, which resets both fields to 4, and looks up an
 * enabled mdr_customer record in status C for that partner.
 */
package kd.bd.pbd.plugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 会员弹性域扩展插件
 */
public class DrpCustomerUserEdit extends AbstractFormPlugin {

    /**
     * 标识：唯一
     */
    private static final String ID = "id";

    /**
     * 标识：编码
     */
    private static final String NUMBER = "number";

    /**
     * 标识：名称
     */
    private static final String NAME = "name";

    /**
     * 标识：用户类型字段
     */
    private static final String TYPE = "type";

    /**
     * 标识：多选用户类型字段
     */
    private static final String ENTRY_USER_TYPE = "bos_usertype";

    /**
     * 标识：用户字段---用户类型
     */
    private static final String USER_TYPE = "usertype";

    /**
     * 标识：会员业务实体
     */
    private static final String MDR_CUSTOMER = "mdr_customer";

    /**
     * 标识：生意伙伴
     */
    private static final String BIZPARTNER = "bizpartner";

    /**
     * 标识：会员档案
     */
    private static final String CUSTOMERINFO = "customerinfo";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // This call must come before the user check: it writes the default 4 into type, and the
        // bound user's usertype then overrides that value.
        initUserTypeMulCombo();
        DynamicObject user = (DynamicObject)getModel().getValue("user");
        if (user != null) {
            getModel().setValue(TYPE, user.get(USER_TYPE));
        }
    }

    /**
     * 限定用户类型，只能选客户或经销商
     */
    private void initUserTypeMulCombo() {
        QFilter filter = new QFilter("enable", "=", Boolean.TRUE);
        DynamicObjectCollection typeList = QueryServiceHelper.query(ENTRY_USER_TYPE,
                ID + "," + NAME, new QFilter[]{filter},NUMBER);
        // With no enabled user types, the combo is left as it was and the defaults are not
        // applied.
        if (typeList == null || typeList.size() == 0) {
            return;
        }
        ComboEdit userTypeField = getControl(TYPE);
        final List<ComboItem> propertyItems = new ArrayList<>(typeList.size());
        for (DynamicObject obj : typeList) {
            // A type is kept only when its name equals one of the two localized captions; any
            // other name is skipped, so the combo can end up empty.
            if (obj.getString(NAME).equals(ResManager.loadKDString("客户", "DrpCustomerUserEdit_0", "bos-permission-formplugin", new Object[0])) || obj.getString(NAME).equals(ResManager.loadKDString("经销商", "DrpCustomerUserEdit_1", "bos-permission-formplugin", new Object[0]))) {
                ComboItem comboItem = new ComboItem();
                // Combo values are user type ids read as strings, in the number order of the
                // query.
                comboItem.setValue(obj.getString(ID));
                comboItem.setCaption(new LocaleString(obj.getString(NAME)));
                propertyItems.add(comboItem);
            }
        }
        userTypeField.setComboItems(propertyItems);
        setDefaultValut();
    }

    /**
     * 设置用户类型默认值
     */
    private void setDefaultValut() {
        getModel().setValue(USER_TYPE, 4);
        getModel().setValue(TYPE, 4);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String propertyName = e.getProperty().getName();
        if (BIZPARTNER.equals(propertyName)) {
            // Rebuilding here also resets usertype and type to 4, so any earlier choice is lost.
            initUserTypeMulCombo();
            // Only the first change entry is read.
            ChangeData cd = e.getChangeSet()[0];
            //判断客户字段是否有值
            if (cd.getNewValue() == null) {
                getModel().setValue(CUSTOMERINFO, null);
            } else {
                // The partner's primary key is cast to Long, so it must be a long id.
                long partnerid = (Long) ((DynamicObject)cd.getNewValue()).getPkValue();
                QFilter filter = new QFilter("partner", "=", partnerid);
                // The customer must be enabled ('1') and in status 'C'; queryOne gives one
                // matching id, and when nothing matches, customerinfo is cleared.
                filter.and("enable", "=", '1').and("status", "=", 'C');
                DynamicObject obj = QueryServiceHelper.queryOne(MDR_CUSTOMER, ID, filter.toArray());
                if (obj != null) {
                    getModel().setValue(CUSTOMERINFO, obj.getLong(ID));
                } else {
                    getModel().setValue(CUSTOMERINFO, null);
                }
            }
        }
    }

}
