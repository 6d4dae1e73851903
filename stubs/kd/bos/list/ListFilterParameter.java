// Stand-in of the host platform, written from the plug-ins' calls: the filters a shown list starts with.
package kd.bos.list;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter extends FilterParameter {
    private QFilter filter;

    /** One more filter beside the list; null for none. */
    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }
}
