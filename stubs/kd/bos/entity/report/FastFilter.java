// Stand-in of the host platform, written from the plug-ins' calls: the quick search of a report.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Each entry maps "FieldName" and "Value" to lists. */
public class FastFilter {
    private final List<Map<String, List<Object>>> fastFilter = new ArrayList<>();

    public List<Map<String, List<Object>>> getFastFilter() {
        return fastFilter;
    }
}
