/*
 * Plain holder for one grade row, with no logic of its own:
 * PbdSupplierGradeServiceImp.queryHistoryGrade fills one per pbd_supgradeenter row, and
 * propMapGradeModel reads its fields back by column name.
 */
package kd.bd.pbd;

import java.util.Date;

/**
 * One supplier grade for a category over a period, as shown in the grade history.
 */
public class SupplierGradeModel {

    private Long category;
    private String grade;
    private Date dateform;
    /**
     * Copied from the row as is, so it may be null; queryGrade counts a null end date as still
     * current.
     */
    private Date dateto;

    public Long getCategory() {
        return category;
    }

    public void setCategory(Long category) {
        this.category = category;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public Date getDateform() {
        return dateform;
    }

    public void setDateform(Date dateform) {
        this.dateform = dateform;
    }

    public Date getDateto() {
        return dateto;
    }

    public void setDateto(Date dateto) {
        this.dateto = dateto;
    }
}
