// Stand-in of the host platform, written from the plug-ins' calls: the grid of a list.
// It keeps its rows, the selection, the current row and the filters the rows were loaded with.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
    private String billFormId;
    private final List<DynamicObject> rows = new ArrayList<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private ListSelectedRow currentRow;
    private FilterParameter filterParameter = new FilterParameter();

    public BillList(String key) {
        super(key);
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    /** The records the list shows. */
    public List<DynamicObject> getRows() {
        return rows;
    }

    /** Shows these records; selected rows that are gone are dropped. */
    public void setRows(List<DynamicObject> records, List<QFilter> filters) {
        rows.clear();
        rows.addAll(records);
        filterParameter = new FilterParameter();
        filterParameter.getQFilters().addAll(filters);
        selectedRows.removeIf(row -> indexOf(row.getPrimaryKeyValue()) < 0);
        if (currentRow != null && indexOf(currentRow.getPrimaryKeyValue()) < 0) {
            currentRow = null;
        }
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** Selects the rows of these primary keys, as the user does by ticking them. */
    public void selectRows(Object... pks) {
        ListSelectedRowCollection chosen = new ListSelectedRowCollection();
        for (Object pk : pks) {
            int index = indexOf(pk);
            if (index < 0) {
                throw new IllegalArgumentException("The list " + billFormId + " shows no row " + pk);
            }
            chosen.add(new ListSelectedRow(rows.get(index).getPkValue()));
        }
        selectedRows.clear();
        selectedRows.addAll(chosen);
        currentRow = chosen.isEmpty() ? null : chosen.get(0);
    }

    /** The row last clicked, else the first selected one, else null. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        if (currentRow != null) {
            return currentRow;
        }
        return selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    public void setCurrentRow(ListSelectedRow currentRow) {
        this.currentRow = currentRow;
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    /** The index of the row of the primary key, -1 when not shown. */
    public int indexOf(Object pk) {
        for (int i = 0; i < rows.size(); i++) {
            if (QFilter.same(rows.get(i).getPkValue(), pk)) {
                return i;
            }
        }
        return -1;
    }
}
