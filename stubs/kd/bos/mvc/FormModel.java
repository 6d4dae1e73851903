// Stand-in of the host platform, written from the plug-ins' calls: the model of an open form, over one record of the form's entity.
// Entry fields are found through the type; a key the type lacks is kept as a plain value of the
// record (list and filter fields).
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;

public class FormModel extends AbstractFormDataModel {
    private final MainEntityType type;
    private final List<? extends IDataModelChangeListener> listeners;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Map<String, DynamicProperty> plainProperties = new HashMap<>();
    private DynamicObject dataEntity;
    private int initLevel;
    private boolean dataChanged;

    /** The listeners list is read live, so listeners added later hear the changes too. */
    public FormModel(MainEntityType type, DynamicObject dataEntity, List<? extends IDataModelChangeListener> listeners) {
        this.type = type;
        this.dataEntity = dataEntity;
        this.listeners = listeners;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * includeEntry is ignored in this stub, which always returns the whole record with its
     * entries, unlike the platform, which leaves out paged entry rows unless it is true.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    /** Shows another record (a new one or a reloaded one); current rows start over. */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        currentRows.clear();
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    /** The entry holding the field, null for a header field. */
    public DynamicCollectionProperty entryOf(String key) {
        return type.getProperty(key) != null ? null : entryOf(type, key);
    }

    private static DynamicCollectionProperty entryOf(DynamicObjectType owner, String key) {
        for (Object p : owner.getProperties()) {
            if (p instanceof DynamicCollectionProperty && ((DynamicCollectionProperty) p).isEntry()) {
                DynamicCollectionProperty entry = (DynamicCollectionProperty) p;
                if (entry.getItemType().getProperty(key) != null) {
                    return entry;
                }
                DynamicCollectionProperty inner = entryOf(entry.getItemType(), key);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** The property of a header or entry field, or of an entry; null when the type lacks it. */
    public DynamicProperty findProperty(String key) {
        if (type.getProperty(key) != null) {
            return type.getProperty(key);
        }
        DynamicCollectionProperty entry = type.findEntry(key);
        if (entry != null) {
            return entry;
        }
        entry = entryOf(type, key);
        return entry == null ? null : entry.getItemType().getProperty(key);
    }

    private DynamicCollectionProperty entry(String entryKey) {
        DynamicCollectionProperty entry = type.findEntry(entryKey);
        if (entry == null) {
            throw new IllegalArgumentException(type.getName() + " has no entry " + entryKey);
        }
        return entry;
    }

    /** The rows of the entry; a sub-entry's rows are those under its parent entry's current row. */
    private DynamicObjectCollection rows(String entryKey, boolean forWrite) {
        DynamicCollectionProperty entry = entry(entryKey);
        DynamicObjectType owner = entry.getItemType().getParent();
        if (owner == null || owner == type) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        DynamicObject parentRow = getEntryRowEntity(owner.getName(), getEntryCurrentRowIndex(owner.getName()));
        if (parentRow == null) {
            if (forWrite) {
                throw new IllegalStateException("No current row of " + owner.getName() + " to hold " + entryKey);
            }
            return new DynamicObjectCollection(entry.getItemType(), null);
        }
        return parentRow.getDynamicObjectCollection(entryKey);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicCollectionProperty entry = entryOf(key);
        DynamicObject target = entry == null ? dataEntity : getEntryRowEntity(entry.getName(), row < 0 ? getEntryCurrentRowIndex(entry.getName()) : row);
        return target == null || !target.containsProperty(key) ? null : target.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicCollectionProperty entry = entryOf(key);
        DynamicObject target = dataEntity;
        DynamicProperty property = type.getProperty(key);
        int rowIndex = 0;
        if (entry != null) {
            rowIndex = row < 0 ? getEntryCurrentRowIndex(entry.getName()) : row;
            target = getEntryRowEntity(entry.getName(), rowIndex);
            if (target == null) {
                throw new IndexOutOfBoundsException("No row " + rowIndex + " in entry " + entry.getName());
            }
            property = entry.getItemType().getProperty(key);
        } else if (property == null) {
            property = plainProperties.computeIfAbsent(key, k -> new DynamicProperty(k, Object.class, false));
        }
        Object oldValue = target.containsProperty(key) ? target.get(key) : null;
        target.set(key, value);
        Object newValue = target.get(key);
        dataChanged = true;
        if (initLevel == 0 && !QFilter.same(oldValue, newValue)) {
            PropertyChangedArgs args = new PropertyChangedArgs(property, new ChangeData(target, rowIndex, oldValue, newValue));
            for (IDataModelChangeListener listener : new ArrayList<>(listeners)) {
                listener.propertyChanged(args);
            }
        }
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel = Math.max(0, initLevel - 1);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = rows(entryKey, true);
        newRow(rows);
        int index = rows.size() - 1;
        currentRows.put(entryKey, index);
        dataChanged = true;
        return index;
    }

    private static DynamicObject newRow(DynamicObjectCollection rows) {
        DynamicObject row = rows.addNew();
        if (row.getDataEntityType().getProperty("seq") != null) {
            row.set("seq", rows.size());
        }
        return row;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = rows(entryKey, true);
        int[] indexes = new int[setter.getCount()];
        for (int i = 0; i < indexes.length; i++) {
            DynamicObject row = newRow(rows);
            setter.getValues(i).forEach(row::set);
            indexes[i] = rows.size() - 1;
        }
        dataChanged = dataChanged || indexes.length > 0;
        return indexes;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        rows(entryKey, false).clear();
        currentRows.remove(entryKey);
        dataChanged = true;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return rows(entryKey, false);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return rows(entryKey, false).size();
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = rows(entryKey, false);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    /** The row made current last, else the first row; -1 for an empty entry. */
    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = rows(entryKey, false).size();
        Integer current = currentRows.get(entryKey);
        if (current == null || current < 0) {
            return size > 0 ? 0 : -1;
        }
        return Math.min(current, size - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        entry(entryKey);
        currentRows.put(entryKey, row);
    }

    @Override
    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
}
