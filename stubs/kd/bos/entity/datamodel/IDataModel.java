// Stand-in of the host platform, written from the plug-ins' calls: the data of an open form.
// Its record, entries with their current rows, and change events.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    MainEntityType getDataEntityType();

    /** A header value, or an entry field's value on the entry's current row; a reference gives its record. */
    Object getValue(String key);

    Object getValue(String key, int row);

    /** Sets a header value, or an entry field's value on the entry's current row; fires propertyChanged. */
    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    /** Until endInit, setValue fires no events. */
    void beginInit();

    void endInit();

    /** Adds a row (under the current parent row for a sub-entry) and returns its index. */
    int createNewEntryRow(String entryKey);

    void deleteEntryData(String entryKey);

    /** The live rows of the entry. */
    DynamicObjectCollection getEntryEntity(String entryKey);

    int getEntryRowCount(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);

    boolean isDataChanged();

    void setDataChanged(boolean dataChanged);
}
