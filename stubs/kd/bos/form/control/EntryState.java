// Stand-in of the host platform, written from the plug-ins' calls: the selected and focused rows of an entry grid.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

public class EntryState {
    private final List<Integer> selectedRows = new ArrayList<>();
    private int focusRow = -1;

    public int[] getSelectedRows() {
        return selectedRows.stream().mapToInt(Integer::intValue).toArray();
    }

    /** Adds the row to the selection. */
    public void selectRow(int row) {
        if (!selectedRows.contains(row)) {
            selectedRows.add(row);
        }
    }

    /** Makes the rows the whole selection. */
    public void setSelectedRows(int... rows) {
        selectedRows.clear();
        for (int row : rows) {
            selectRow(row);
        }
    }

    public int getFocusRow() {
        return focusRow;
    }

    public void setFocusRow(int focusRow) {
        this.focusRow = focusRow;
    }
}
