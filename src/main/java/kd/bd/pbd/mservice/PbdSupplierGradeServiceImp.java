package kd.bd.pbd.mservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bd.pbd.SupplierGradeModel;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * Reads a supplier's grades in an org from the grade entries (pbd_supgradeenter): the current ones
 * for the "entry" entry and all of them for the history.
 */
public class PbdSupplierGradeServiceImp {

    private static final String GRADE_ENTITY = "pbd_supgradeenter";

    public PbdSupplierGradeServiceImp() {
    }

    /**
     * Current grades (dateto empty or later than now), with columns named after the "entry" entry keys.
     * The grade form's entity name is not needed: the grades are always read from pbd_supgradeenter.
     */
    public DynamicObjectCollection queryGrade(Long orgId, Long supplierId, String entityName) {
        // The aliases rename the columns to the entry keys; dateto keeps its name for the filter
        // below.
        DynamicObjectCollection rows = QueryServiceHelper.query(GRADE_ENTITY,
                "category entrycategory, grade entrygrade, dateform entrydate, dateto",
                new QFilter[] {gradeFilter(orgId, supplierId)});
        // "now" is read once, so every row is compared with the same instant.
        Date now = TimeServiceHelper.now();
        rows.removeIf(row -> {
            Date dateto = (Date) row.get("dateto");
            // A grade ending exactly now is dropped; for example, dateto 10:00 with now 10:00 is
            // removed. A null dateto is never dropped.
            return dateto != null && !dateto.after(now);
        });
        return rows;
    }

    /**
     * All grades of the supplier in the org, expired ones included.
     */
    public List<SupplierGradeModel> queryHistoryGrade(Long orgId, Long supplierId) {
        List<SupplierGradeModel> models = new ArrayList<>();
        // There is no date filter here, so the history holds current and expired grades alike.
        for (DynamicObject row : QueryServiceHelper.query(GRADE_ENTITY, "category, grade, dateform, dateto",
                new QFilter[] {gradeFilter(orgId, supplierId)})) {
            SupplierGradeModel model = new SupplierGradeModel();
            model.setCategory(row.getLong("category"));
            model.setGrade(row.getString("grade"));
            model.setDateform((Date) row.get("dateform"));
            model.setDateto((Date) row.get("dateto"));
            models.add(model);
        }
        return models;
    }

    /**
     * Value of an "entryold" column for a history grade; null for columns the model does not hold.
     */
    public Object propMapGradeModel(String prop, SupplierGradeModel model) {
        // A null prop throws NullPointerException from the String switch.
        switch (prop) {
            case "oldcategory":
                return model.getCategory();
            case "oldgrade":
                return model.getGrade();
            case "dateform":
                return model.getDateform();
            case "dateto":
                return model.getDateto();
            default:
                return null;
        }
    }

    private QFilter gradeFilter(Long orgId, Long supplierId) {
        // Grades are matched by the org that created them and by the supplier.
        return new QFilter("createorg", "=", orgId).and("bdsupplier", "=", supplierId);
    }
}
