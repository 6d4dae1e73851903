/*
 * Tests the bd_strategy_report form. With the request org set, createorgfiltercolum defaults to
 * that org, so only that org's bill is queried. The report has more than ten columns, each
 * sortable and filterable. Clicking the enable cell opens nothing. Clicking the category cell
 * opens bd_strategy_summarydetail in view mode, passing the row's bill ids, category, material,
 * org and type, with its purstrategyap panel visible.
 */
package kd.bd.pbd.plugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** The report defaults its org filter, sorts and filters every column and opens the summary. */
class PbdStrategyReportPluginTest {
    @Test
    void orgDefaultsAndCategoryCellOpensTheSummary() {
        long org = Records.id(Records.save("bos_org", "number", "O1", "name", "Org 1"));
        long other = Records.id(Records.save("bos_org", "number", "O2", "name", "Org 2"));
        long steel = Records.id(Records.save("bd_materialgroup", "number", "G1", "name", "Steel"));
        long pur = Records.id(Records.save("bd_purstrategy", "number", "P1", "createorg", org, "category", steel,
                "status", "C", "enable", "1", "type", "1"));
        // Another org, so the default org filter keeps it out of the single row.
        Records.save("bd_purstrategy", "number", "P2", "createorg", other, "category", steel, "status", "C", "enable", "1");
        RequestContext.get().setOrgId(org);
        FormView report = new FormHost().openReport("bd_strategy_report");

        // Default values are held as strings, hence String.valueOf(org).
        assertEquals(List.of(String.valueOf(org)), List.copyOf(report.getFilterColumns().get("createorgfiltercolum").getDefaultValues()));
        assertTrue(report.getReportColumns().size() > 10 && report.getReportColumns().stream().allMatch(c -> c.isSort() && c.isFilter()));
        assertEquals(1, report.queryReport().size());

        report.clickHyperLink("enable", 0);
        assertTrue(report.getShownForms().isEmpty());
        report.clickHyperLink("category", 0);
        FormShowParameter shown = report.getShownForms().get(0);
        assertEquals("bd_strategy_summarydetail", shown.getFormId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        // The missing central and source bill ids and the material are passed as 0.
        assertEquals(Map.of("centrallistid", 0L, "purstrategyid", pur, "srcstrategyid", 0L, "category", steel, "material", 0L,
                "createorgid", org, "type", "1"), shown.getCustomParams());
        // The child view is the summary form just shown.
        assertTrue(report.getChildView().isVisible("purstrategyap"));
    }
}
