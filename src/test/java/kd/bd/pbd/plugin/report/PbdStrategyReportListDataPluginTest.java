/*
 * Tests the data of bd_strategy_report. Audited (status C), enabled bills of
 * bd_centralpurchaselist, bd_purstrategy and bd_srcstrategy merge into one row per org and
 * category, and each row holds the id and number of each bill kind, or 0 where there is none.
 * bill() saves a bill with type 1. param() builds a query limited to one create org, with an
 * optional sort. The tests cover merging, both sort orders, and the head, fast and bill-id
 * filters.
 */
package kd.bd.pbd.plugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;

/** The enabled, audited rows of the three bills merge per org, category, material and enable. */
class PbdStrategyReportListDataPluginTest {
    @Test
    void billsMergeAndTheFiltersApply() {
        long org = Records.id(Records.save("bos_org", "number", "O1", "name", "Org 1"));
        long other = Records.id(Records.save("bos_org", "number", "O2", "name", "Org 2"));
        long steel = Records.id(Records.save("bd_materialgroup", "number", "G1", "name", "Steel", "fullname", "Metal_Steel"));
        long wood = Records.id(Records.save("bd_materialgroup", "number", "G2", "name", "Wood", "fullname", "Wood"));
        long central = bill("bd_centralpurchaselist", "C1", org, steel, "C", "1");
        long pur = bill("bd_purstrategy", "P1", org, steel, "C", "1");
        long src = bill("bd_srcstrategy", "S1", org, steel, "C", "1");
        // Same org and kind as P1 but another category, so it forms a second row.
        long purWood = bill("bd_purstrategy", "P2", org, wood, "C", "1");
        // Status A is not audited, so the report drops it.
        bill("bd_purstrategy", "P3", org, steel, "A", "1");
        // enable 0, so the report drops it.
        bill("bd_srcstrategy", "S3", org, steel, "C", "0");
        // Another org, cut by the org filter in param.
        bill("bd_srcstrategy", "S4", other, steel, "C", "1");
        FormView report = new FormHost().openReport("bd_strategy_report");

        List<DynamicObject> rows = report.queryReport(param(org, "categoryname asc"));
        // Steel's three bills merge into one row and P2 makes the Wood row. Sorted by categoryname
        // ascending, Steel comes before Wood.
        assertEquals(2, rows.size());
        DynamicObject row = rows.get(0);
        assertEquals(List.of(central, pur, src, steel), List.of(row.getLong("centrallist"), row.getLong("purstrategy"),
                row.getLong("srcstrategy"), row.getLong("category_id")));
        assertEquals(List.of("C1", "P1", "S1", "Steel", "Metal_Steel"), List.of(row.getString("centrallistbillno"),
                row.getString("purstrategybillno"), row.getString("srcstrategybillno"), row.getString("categoryname"),
                row.getString("cateogryfullname")));
        // The Wood row has no central list, so that id is 0.
        assertEquals(List.of(0L, purWood, wood), List.of(rows.get(1).getLong("centrallist"), rows.get(1).getLong("purstrategy"),
                rows.get(1).getLong("category_id")));
        // With desc, Wood comes first.
        assertEquals(wood, report.queryReport(param(org, "categoryname desc")).get(0).getLong("category_id"));
    }

    @Test
    void headFastAndBillFiltersNarrowTheRows() {
        long org = Records.id(Records.save("bos_org", "number", "O1", "name", "Org 1"));
        long steel = Records.id(Records.save("bd_materialgroup", "number", "G1", "name", "Steel"));
        long wood = Records.id(Records.save("bd_materialgroup", "number", "G2", "name", "Wood"));
        bill("bd_purstrategy", "P1", org, steel, "C", "1");
        long purWood = bill("bd_purstrategy", "P2", org, wood, "C", "1");
        FormView report = new FormHost().openReport("bd_strategy_report");

        ReportQueryParam head = param(org, null);
        // A like head filter on category keeps only Wood.
        head.getFilter().getHeadFilters().add(new QFilter("category", "like", "%Wo%"));
        assertEquals(List.of(wood), categories(report.queryReport(head)));
        ReportQueryParam fast = param(org, null);
        // A fast filter entry is a map of FieldName and Value lists. Ste matches Steel through
        // category.name.
        fast.getFilter().getFastFilter().getFastFilter().add(Map.of("FieldName", List.of("category.name"), "Value", List.of("Ste")));
        assertEquals(List.of(steel), categories(report.queryReport(fast)));
        ReportQueryParam byBill = param(org, null);
        // Filtering on a purstrategy id keeps only the row merged from that bill.
        byBill.getFilter().addFilterItem("purstrategyfiltercolum.id", "in", List.of(purWood));
        assertEquals(List.of(wood), categories(report.queryReport(byBill)));
    }

    /**
     * Saves a bill of the given kind with type 1 and returns its id. Status and enable decide
     * whether the report keeps it.
     */
    private static long bill(String entity, String number, long org, long category, String status, String enable) {
        return Records.id(Records.save(entity, "number", number, "createorg", org, "category", category, "status", status,
                "enable", enable, "type", "1"));
    }

    /**
     * A null sort leaves the rows in unsorted order.
     */
    private static ReportQueryParam param(long org, String sort) {
        ReportQueryParam param = new ReportQueryParam();
        param.getFilter().addFilterItem("createorgfiltercolum.id", "in", List.of(org));
        param.setSortInfo(sort);
        return param;
    }

    private static List<Long> categories(List<DynamicObject> rows) {
        return rows.stream().map(r -> r.getLong("category_id")).toList();
    }
}
