/*
 * Role form plugin that limits the bizdomain picker to the ids returned by CommonUtil.getBizAppId;
 * its other overrides only call super or do nothing.
 */
package kd.bd.pbd.plugin.edit;

import java.util.EventObject;

import kd.bd.pbd.CommonUtil;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

/**
 * SCP的角色扩展插件
 */
public class PbdScpRoleEdit extends AbstractFormPlugin {

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //限定可选的业务领域
        BasedataEdit bizdomain = this.getControl("bizdomain");
        // CommonUtil.getBizAppId is called on each listener registration to build the in filter.
        bizdomain.setQFilter(new QFilter("id", "in", CommonUtil.getBizAppId()));
    }
}
