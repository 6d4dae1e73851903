// Stand-in of the host platform, written from the plug-ins' calls: queries over the in-memory store.
// Rows are keyed by the literal select items ("standard.id") or by their alias ("org.id as org_id");
// a selected reference gives its id; an entry named in the select or the filters gives one row per
// entry row, and a multi-valued reference one row per value.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.MemDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return query(entity, selectFields, filters, orderBy, -1);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        String[][] items = selectItems(selectFields);
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (String[] item : items) {
            rowType.registerProperty(new DynamicProperty(item[1], Object.class, false));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (Function<String, List<Object>> ctx : contexts(entity, items, filters, orderBy)) {
            List<List<Object>> columns = new ArrayList<>();
            int count = 1;
            for (String[] item : items) {
                List<Object> vals = constant(item[0]) != null ? List.of(constant(item[0])) : ctx.apply(item[0]);
                columns.add(vals);
                count = Math.max(count, vals.size());
            }
            for (int i = 0; i < count; i++) {
                DynamicObject row = new DynamicObject(rowType);
                for (int c = 0; c < items.length; c++) {
                    List<Object> vals = columns.get(c);
                    row.set(items[c][1], vals.isEmpty() ? null : vals.get(Math.min(i, vals.size() - 1)));
                }
                result.add(row);
            }
            if (top > 0 && result.size() >= top) {
                break;
            }
        }
        while (top > 0 && result.size() > top) {
            result.remove(result.size() - 1);
        }
        return result;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !contexts(entity, new String[0][], filters, null).isEmpty();
    }

    /**
     * algoKey is ignored in this stub, whereas the platform hands it to its algorithm engine with
     * the query. Here the rows are first fetched through query and then copied into a MemDataSet,
     * with one column per select key.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = query(entity, selectFields, filters, orderBy);
        String[][] items = selectItems(selectFields);
        String[] columns = new String[items.length];
        for (int c = 0; c < items.length; c++) {
            columns[c] = items[c][1];
        }
        List<Object[]> data = new ArrayList<>();
        for (DynamicObject row : rows) {
            Object[] values = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                values[c] = row.get(columns[c]);
            }
            data.add(values);
        }
        return new MemDataSet(columns, data);
    }

    /** Each select item as {path, key}: "a.b", "a.b c" and "a.b as c" are read. */
    static String[][] selectItems(String selectFields) {
        List<String[]> items = new ArrayList<>();
        for (String raw : selectFields.split(",")) {
            String item = raw.trim();
            if (item.isEmpty()) {
                continue;
            }
            String[] words = item.split("\\s+");
            String path = words[0];
            String key = words.length == 1 ? path : words[words.length - 1];
            items.add(new String[]{path, key});
        }
        return items.toArray(new String[0][]);
    }

    private static Object constant(String path) {
        if (path.matches("-?\\d+")) {
            return Long.parseLong(path);
        }
        if (path.length() > 1 && path.startsWith("'") && path.endsWith("'")) {
            return path.substring(1, path.length() - 1);
        }
        return null;
    }

    /** One path resolver per result row before projection: a record, or a record with one entry row. */
    private static List<Function<String, List<Object>>> contexts(String entity, String[][] items, QFilter[] filters, String orderBy) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<String> paths = new ArrayList<>();
        for (String[] item : items) {
            paths.add(item[0]);
        }
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    paths.addAll(f.getProperties());
                }
            }
        }
        String entryKey = null;
        for (String path : paths) {
            String head = path.split("\\.")[0];
            DynamicProperty p = type.getProperty(head);
            if (p instanceof DynamicCollectionProperty && ((DynamicCollectionProperty) p).isEntry()) {
                entryKey = head;
                break;
            }
        }
        List<Function<String, List<Object>>> result = new ArrayList<>();
        for (DynamicObject obj : DataStore.load(type.getName(), null)) {
            List<DynamicObject> rows = new ArrayList<>();
            if (entryKey != null) {
                rows.addAll(obj.getDynamicObjectCollection(entryKey));
            }
            if (rows.isEmpty()) {
                rows.add(null);
            }
            for (DynamicObject entryRow : rows) {
                Function<String, List<Object>> ctx = resolver(obj, entryKey, entryRow);
                boolean ok = true;
                if (filters != null) {
                    for (QFilter f : filters) {
                        if (f != null && !f.test(ctx)) {
                            ok = false;
                            break;
                        }
                    }
                }
                if (ok) {
                    result.add(ctx);
                }
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<Function<String, List<Object>>> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                String path = pathOf(items, words[0]);
                Comparator<Function<String, List<Object>>> c = (a, b) -> compareFirst(a.apply(path), b.apply(path));
                if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                    c = c.reversed();
                }
                order = order == null ? c : order.thenComparing(c);
            }
            result.sort(order);
        }
        return result;
    }

    private static String pathOf(String[][] items, String key) {
        for (String[] item : items) {
            if (item[1].equals(key)) {
                return item[0];
            }
        }
        return key;
    }

    private static int compareFirst(List<Object> a, List<Object> b) {
        Object x = a.isEmpty() ? null : a.get(0);
        Object y = b.isEmpty() ? null : b.get(0);
        if (x == null || y == null) {
            return x == y ? 0 : x == null ? -1 : 1;
        }
        return QFilter.compare(x, y);
    }

    private static Function<String, List<Object>> resolver(DynamicObject obj, String entryKey, DynamicObject entryRow) {
        return path -> {
            if (entryKey != null && (path.equals(entryKey) || path.startsWith(entryKey + "."))) {
                if (entryRow == null) {
                    List<Object> none = new ArrayList<>();
                    none.add(null);
                    return none;
                }
                return path.equals(entryKey) ? QFilter.values(entryRow, "id") : QFilter.values(entryRow, path.substring(entryKey.length() + 1));
            }
            return QFilter.values(obj, path);
        };
    }
}
