// Stand-in of the host platform, written from the plug-ins' calls: the grid of a report.
// It keeps the rows of the last query and who hears its link clicks.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {
    private final List<DynamicObject> rows = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();

    public ReportList(String key) {
        super(key);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }

    /** The rows of the last query. */
    public List<DynamicObject> getRows() {
        return rows;
    }

    public IReportListModel getReportModel() {
        return new IReportListModel() {
            @Override
            public DynamicObject getRowData(int rowIndex) {
                return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
            }

            @Override
            public int getRowCount() {
                return rows.size();
            }
        };
    }
}
