/*
 * Narrows the role list to rows whose bizdomain is one of the ids from CommonUtil.getBizAppId. It
 * does this by appending an "in" filter to the filters the list query already carries.
 */
package kd.bd.pbd.plugin.list;

import java.util.List;

import kd.bd.pbd.CommonUtil;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * @ClassName: PbdRoleList
 * @Description: 角色列表插件
 */
public class PbdRoleList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qFilterList = e.getQFilters();
        qFilterList.add(new QFilter("bizdomain", "in", CommonUtil.getBizAppId()));
    }
}
