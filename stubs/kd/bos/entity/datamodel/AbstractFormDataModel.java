// Stand-in of the host platform, written from the plug-ins' calls: base of the form data models.
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {
    /** Adds one row per row index set in the setter, in index order, without change events; returns their indexes. */
    public abstract int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter);
}
