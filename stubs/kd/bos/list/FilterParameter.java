// Stand-in of the host platform, written from the plug-ins' calls: the filters of a list.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class FilterParameter {
    private final List<QFilter> qFilters = new ArrayList<>();

    /** The live list of filters the rows pass. */
    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
