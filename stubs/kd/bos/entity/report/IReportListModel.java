// Stand-in of the host platform, written from the plug-ins' calls: the rows a report grid shows.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObject;

public interface IReportListModel {
    /** The row, null outside the rows. */
    DynamicObject getRowData(int rowIndex);

    int getRowCount();
}
