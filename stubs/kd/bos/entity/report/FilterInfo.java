// Stand-in of the host platform, written from the plug-ins' calls: a report's filter panel values (live lists).
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class FilterInfo {
    private final List<FilterItemInfo> filterItems = new ArrayList<>();
    private final List<QFilter> headFilters = new ArrayList<>();
    private FastFilter fastFilter = new FastFilter();

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    public void addFilterItem(String propName, String compareType, Object value) {
        filterItems.add(new FilterItemInfo(propName, compareType, value));
    }

    public List<QFilter> getHeadFilters() {
        return headFilters;
    }

    public FastFilter getFastFilter() {
        return fastFilter;
    }

    public void setFastFilter(FastFilter fastFilter) {
        this.fastFilter = fastFilter;
    }
}
