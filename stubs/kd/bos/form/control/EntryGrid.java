// Stand-in of the host platform, written from the plug-ins' calls: the grid of an entry.
package kd.bos.form.control;

public class EntryGrid extends Control {
    private final EntryState entryState = new EntryState();

    public EntryGrid(String key) {
        super(key);
    }

    public EntryState getEntryState() {
        return entryState;
    }

    /** Makes the rows the grid's selection, as the user does by ticking them. */
    public void selectRows(int... rows) {
        entryState.setSelectedRows(rows);
    }

    /** Clicks the row: it becomes the entry's current row and the focused one. */
    public void entryRowClick(int row) {
        entryState.setFocusRow(row);
        if (view != null) {
            view.getModel().setEntryCurrentRowIndex(getKey(), row);
        }
    }
}
