/*
 * Form-side plugin for the strategy summary report. It defaults the organisation filter to the
 * current user's organisation and lets every column sort and filter. A click on a category or
 * material link opens a read-only detail form, built from the ids the data plugin put into that
 * row.
 */
package kd.bd.pbd.plugin.report;

import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.report.ReportList;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class PbdStrategyReportPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ReportList reportlistap = this.getControl("reportlistap");
        // The plugin itself handles the report list's hyperlink clicks, through a method
        // reference.
        reportlistap.addHyperClickListener(this::hyperLinkClick);
    }

    @Override
    protected void filterContainerInit(FilterContainerInitEvent contInitEvent, ReportQueryParam queryParam) {
        super.filterContainerInit(contInitEvent, queryParam);
        FilterColumn filterColumn = contInitEvent.getFilterColumn("createorgfiltercolum");
        // The current organisation is added only when the column has no default values yet, so
        // existing defaults are kept. The organisation id is stored as a string.
        if (filterColumn != null && filterColumn.getDefaultValues().size() == 0) {
            filterColumn.getDefaultValues().add(String.valueOf(RequestContext.get().getOrgId()));
        }

    }


    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent e) {
        String field = e.getFieldName();
        // Only the category and material columns open the detail form. Clicks on other links are
        // ignored.
        if (StringUtils.equals("category", field) || StringUtils.equals("material", field)){
            int rowIndex = e.getRowIndex();
            ReportList grid = this.getView().getControl("reportlistap");
            DynamicObject data = grid.getReportModel().getRowData(rowIndex);
            // If no row data is found at the clicked index, nothing happens.
            if(data != null){
                showDetail(data);
            }
        }
    }

    private void showDetail(DynamicObject data){
        FormShowParameter parameter = new FormShowParameter();
        // The three strategy ids are plain long columns from the data plugin and are 0 when a
        // source has no bill. Organisation, category and material are read through their "_id"
        // properties.
        long centrallistid = data.getLong("centrallist");
        long purstrategyid = data.getLong("purstrategy");
        long srcstrategyid = data.getLong("srcstrategy");
        long createorgid = data.getLong("createorg_id");
        long category = data.getLong("category_id");
        long material = data.getLong("material_id");
        String type = data.getString("type");
        parameter.setFormId("bd_strategy_summarydetail");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The detail form opens in view mode with its permission check marked as passed.
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setHasRight(true);
        parameter.getCustomParams().put("centrallistid",centrallistid);
        parameter.getCustomParams().put("purstrategyid",purstrategyid);
        parameter.getCustomParams().put("srcstrategyid",srcstrategyid);
        parameter.getCustomParams().put("category",category);
        parameter.getCustomParams().put("material",material);
        parameter.getCustomParams().put("createorgid",createorgid);
        parameter.getCustomParams().put("type",type);
        this.getView().showForm(parameter);
    }

    @Override
    public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
        super.setSortAndFilter(allColumns);
        // Every report column is made sortable and filterable, overriding whatever the base class
        // set.
        for (SortAndFilterEvent event : allColumns) {
            event.setSort(true);
            event.setFilter(true);
        }
    }

}
