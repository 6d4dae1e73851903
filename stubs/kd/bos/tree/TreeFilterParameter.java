// Stand-in of the host platform, written from the plug-ins' calls: the filters of a list's tree nodes.
package kd.bos.tree;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class TreeFilterParameter {
    private final List<QFilter> qFilters = new ArrayList<>();

    /** The live list of filters on the tree's node records. */
    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
