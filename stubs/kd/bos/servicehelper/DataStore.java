// Stand-in of the host platform: the in-memory store behind the service helpers. It keeps copies
// of saved records per entity, gives new records and rows their ids (and a bill its number when it
// has none), and hands out fresh copies whose references are looked up again.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * Records live only in process memory and are lost when the process ends, whereas the platform's
 * services read and write its database.
 */
public class DataStore {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new LinkedHashMap<>();
    /**
     * Ids come from this plain counter, starting above 1,000,000, instead of the platform's own id
     * generator.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong(1_000_000L);
    private static final int REF_DEPTH = 5;

    /** Forgets every stored record. */
    public static synchronized void clear() {
        TABLES.clear();
    }

    public static long newId() {
        return SEQUENCE.incrementAndGet();
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    static Object key(Object pk) {
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof DynamicObject) {
            return key(((DynamicObject) pk).getPkValue());
        }
        String text = pk == null ? "" : pk.toString().trim();
        return text.matches("-?\\d+") ? (Object) Long.parseLong(text) : text;
    }

    private static boolean empty(Object pk) {
        return pk == null || "".equals(pk) || pk instanceof Number && ((Number) pk).longValue() == 0L;
    }

    /** Stores a copy of the record; a new record gets its id and number written back into it. */
    public static synchronized Object save(DynamicObject obj) {
        String entity = obj.getDataEntityType().getName();
        assignIds(obj);
        DynamicObjectType type = obj.getDataEntityType();
        if (type.getProperty("number") != null && isBlank(obj.get("number"))) {
            obj.set("number", entity.toUpperCase() + "-" + SEQUENCE.incrementAndGet());
        }
        table(entity).put(key(obj.getPkValue()), copy(obj, 0));
        return obj.getPkValue();
    }

    private static boolean isBlank(Object v) {
        return v == null || v.toString().trim().isEmpty();
    }

    private static void assignIds(DynamicObject obj) {
        if (empty(obj.getPkValue())) {
            long id = newId();
            obj.set("id", obj.getDataEntityType().isTextPk() ? String.valueOf(id) : (Object) id);
        }
        for (Object p : obj.getDataEntityType().getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                int seq = 1;
                for (DynamicObject row : obj.getDynamicObjectCollection(((DynamicProperty) p).getName())) {
                    if (((DynamicCollectionProperty) p).isEntry() && row.getDataEntityType().getProperty("seq") != null) {
                        row.set("seq", seq++);
                    }
                    assignIds(row);
                }
            }
        }
    }

    public static synchronized boolean delete(String entity, Object pk) {
        return table(entity).remove(key(pk)) != null;
    }

    /** A fresh copy of a stored record, or null. */
    public static synchronized DynamicObject get(String entity, Object pk) {
        DynamicObject stored = table(entity).get(key(pk));
        return stored == null ? null : copy(stored, 0);
    }

    /** Fresh copies of the stored records of an entity that pass all the filters (null ones skipped). */
    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : new ArrayList<>(table(entity).values())) {
            DynamicObject obj = copy(stored, 0);
            if (passes(obj, filters)) {
                result.add(obj);
            }
        }
        return result;
    }

    static boolean passes(DynamicObject obj, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The record a reference points at: a fresh copy when stored, else a record holding only the id. */
    public static synchronized DynamicObject ref(String entity, Object pk) {
        return ref(entity, pk, 0);
    }

    private static DynamicObject ref(String entity, Object pk, int depth) {
        DynamicObject stored = table(entity).get(key(pk));
        if (stored != null && depth < REF_DEPTH) {
            return copy(stored, depth + 1);
        }
        DynamicObject only = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        only.set("id", EntityMetadataCache.getDataEntityType(entity).isTextPk() ? String.valueOf(pk) : key(pk));
        return only;
    }

    private static DynamicObject copy(DynamicObject source, int depth) {
        DynamicObject target = new DynamicObject(source.getDataEntityType());
        for (Object p : source.getDataEntityType().getProperties()) {
            DynamicProperty prop = (DynamicProperty) p;
            String name = prop.getName();
            Object v = source.get(name);
            if (prop instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(copy(row, depth));
                }
            } else if (prop instanceof DynamicComplexProperty) {
                target.set(name, v == null ? null : ref(((DynamicComplexProperty) prop).getBaseEntityId(), ((DynamicObject) v).getPkValue(), depth));
            } else {
                target.set(name, v);
            }
        }
        return target;
    }
}
