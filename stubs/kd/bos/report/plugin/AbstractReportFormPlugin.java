// Stand-in of the host platform, written from the plug-ins' calls: base of the plug-ins of a report form.
package kd.bos.report.plugin;

import java.util.List;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.events.SortAndFilterEvent;

public class AbstractReportFormPlugin extends AbstractFormPlugin {
    /** When the report's filter panel is set up. */
    protected void filterContainerInit(FilterContainerInitEvent e, ReportQueryParam queryParam) {
    }

    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent e) {
    }

    /** One event per report column. */
    public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
    }
}
