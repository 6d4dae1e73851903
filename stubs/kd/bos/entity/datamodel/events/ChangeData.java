// Stand-in of the host platform, written from the plug-ins' calls: one value change of a field.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

public class ChangeData {
    private final DynamicObject dataEntity;
    private final int rowIndex;
    private final Object oldValue;
    private final Object newValue;

    public ChangeData(DynamicObject dataEntity, int rowIndex, Object oldValue, Object newValue) {
        this.dataEntity = dataEntity;
        this.rowIndex = rowIndex;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /** The record or entry row that changed. */
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /** The entry row index, 0 for a header field. */
    public int getRowIndex() {
        return rowIndex;
    }

    public Object getOldValue() {
        return oldValue;
    }

    /** The new value; a reference gives its record. */
    public Object getNewValue() {
        return newValue;
    }
}
