/*
 * Checks that opening a pbd_supgrade record for an org and supplier fills two entries from
 * pbd_supgradeenter. entry gets the current grades and entryold gets the full grade history,
 * newest first. The date helper returns local midnight on January 1 of a year, so expected dates
 * match stored ones exactly.
 */
package kd.bd.pbd.plugin.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;

/** Binding fills entry with the current grades and entryold with the history, newest first. */
class PbdSupGradeEditTest {
    private static Date date(int year) {
        return Date.from(LocalDate.of(year, 1, 1).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void bindingFillsCurrentAndHistoryGrades() {
        DynamicObject org = Records.save("bos_org", "number", "O1");
        DynamicObject supplier = Records.save("bd_supplier", "number", "S1");
        DynamicObject category = Records.save("bd_materialgroup", "number", "C1");
        // B runs from 2019 to 2020, A starts in 2021 with no end date, and C belongs to another
        // supplier. So only A is current, and C appears in neither entry.
        Records.save("pbd_supgradeenter", "grade", "B", "dateform", date(2019), "dateto", date(2020), "createorg", org, "bdsupplier", supplier, "category", category);
        Records.save("pbd_supgradeenter", "grade", "A", "dateform", date(2021), "createorg", org, "bdsupplier", supplier, "category", category);
        Records.save("pbd_supgradeenter", "grade", "C", "dateform", date(2022), "createorg", org, "bdsupplier", Records.save("bd_supplier"));
        Object pk = Records.id(Records.save("pbd_supgrade", "createorg", org, "bdsupplier", supplier));

        FormView form = new FormHost().openForm("pbd_supgrade", pk);

        List<DynamicObject> current = form.getModel().getEntryEntity("entry");
        assertEquals(List.of("A"), current.stream().map(r -> r.getString("entrygrade")).toList());
        assertEquals(Records.id(category), current.get(0).getDynamicObject("entrycategory").getPkValue());
        assertEquals(date(2021), current.get(0).get("entrydate"));
        List<DynamicObject> history = form.getModel().getEntryEntity("entryold");
        // History runs newest first, so A (2021) comes before B (2019), and B keeps its end date
        // of 2020.
        assertEquals(List.of("A", "B"), history.stream().map(r -> r.getString("oldgrade")).toList());
        assertEquals(date(2020), history.get(1).get("dateto"));
    }
}
