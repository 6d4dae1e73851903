// Stand-in of the host platform, written from the plug-ins' calls: a DataSet held in memory.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.orm.query.QFilter;

public class MemDataSet implements DataSet {
    private final RowMeta rowMeta;
    private final List<Row> rows = new ArrayList<>();

    /** Untyped columns (AnyType) holding the values as given. */
    public MemDataSet(String[] columns, List<Object[]> rows) {
        this(new RowMeta(columns, anyTypes(columns.length)), rows);
    }

    /** Each value is converted to its column's type. */
    public MemDataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        for (Object[] values : rows) {
            if (values.length != rowMeta.getFieldCount()) {
                throw new IllegalArgumentException("Row " + Arrays.toString(values) + " does not fit " + rowMeta);
            }
            Object[] copy = new Object[values.length];
            for (int i = 0; i < values.length; i++) {
                copy[i] = rowMeta.getDataType(i).convert(values[i]);
            }
            this.rows.add(new MemRow(rowMeta, copy));
        }
    }

    private MemDataSet(RowMeta rowMeta, Iterable<Row> rows) {
        this.rowMeta = rowMeta;
        for (Row row : rows) {
            this.rows.add(row);
        }
    }

    private static DataType[] anyTypes(int n) {
        DataType[] types = new DataType[n];
        Arrays.fill(types, DataType.AnyType);
        return types;
    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public Iterator<Row> iterator() {
        return Collections.unmodifiableList(rows).iterator();
    }

    @Override
    public DataSet union(DataSet other) {
        String[] mine = rowMeta.getFieldNames();
        String[] theirs = other.getRowMeta().getFieldNames();
        if (mine.length != theirs.length) {
            throw new IllegalArgumentException("union of different columns: " + rowMeta + " and " + other.getRowMeta());
        }
        for (int i = 0; i < mine.length; i++) {
            if (!mine[i].equalsIgnoreCase(theirs[i])) {
                throw new IllegalArgumentException("union of different columns: " + rowMeta + " and " + other.getRowMeta());
            }
        }
        List<Row> all = new ArrayList<>(rows);
        for (Row row : other) {
            Object[] values = new Object[mine.length];
            for (int i = 0; i < mine.length; i++) {
                values[i] = row.get(i);
            }
            all.add(new MemRow(rowMeta, values));
        }
        return new MemDataSet(rowMeta, all);
    }

    @Override
    public GroupbyDataSet groupBy(String[] columns) {
        int[] keys = new int[columns.length];
        DataType[] keyTypes = new DataType[columns.length];
        for (int i = 0; i < columns.length; i++) {
            keys[i] = indexOf(rowMeta, columns[i]);
            keyTypes[i] = rowMeta.getDataType(keys[i]);
        }
        List<Object[]> groupKeys = new ArrayList<>();
        List<List<Row>> groups = new ArrayList<>();
        for (Row row : rows) {
            Object[] key = new Object[keys.length];
            for (int i = 0; i < keys.length; i++) {
                key[i] = row.get(keys[i]);
            }
            int found = -1;
            for (int g = 0; g < groupKeys.size() && found < 0; g++) {
                if (sameKey(groupKeys.get(g), key)) {
                    found = g;
                }
            }
            if (found < 0) {
                groupKeys.add(key);
                groups.add(new ArrayList<>());
                found = groups.size() - 1;
            }
            groups.get(found).add(row);
        }
        RowMeta keyMeta = new RowMeta(columns, keyTypes);
        return new GroupbyDataSet() {
            @Override
            public DataSet finish() {
                return new MemDataSet(keyMeta, groupKeys);
            }

            @Override
            public DataSet reduceGroup(ReduceGroupFunctionWithCollector function) {
                List<Object[]> result = new ArrayList<>();
                for (List<Row> group : groups) {
                    function.reduce(group.iterator(), values -> result.add(values.clone()));
                }
                return new MemDataSet(function.getResultRowMeta(), result);
            }
        };
    }

    private static boolean sameKey(Object[] a, Object[] b) {
        for (int i = 0; i < a.length; i++) {
            if (!QFilter.same(a[i], b[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public DataSet where(String expression, Map<String, Object> params) {
        Predicate<Row> test = WhereExpression.parse(expression, params, rowMeta);
        List<Row> kept = new ArrayList<>();
        for (Row row : rows) {
            if (test.test(row)) {
                kept.add(row);
            }
        }
        return new MemDataSet(rowMeta, kept);
    }

    @Override
    public DataSet orderBy(String[] sorts) {
        Comparator<Row> order = null;
        for (String sort : sorts) {
            for (String part : sort.split(",")) {
                String[] words = part.trim().split("\\s+");
                if (words[0].isEmpty()) {
                    continue;
                }
                int index = indexOf(rowMeta, words[0]);
                Comparator<Row> c = (a, b) -> compareNullsFirst(a.get(index), b.get(index));
                if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                    c = c.reversed();
                } else if (words.length > 1 && !"asc".equalsIgnoreCase(words[1])) {
                    throw new IllegalArgumentException("Bad sort item: " + part);
                }
                order = order == null ? c : order.thenComparing(c);
            }
        }
        List<Row> sorted = new ArrayList<>(rows);
        if (order != null) {
            sorted.sort(order);
        }
        return new MemDataSet(rowMeta, sorted);
    }

    private static int compareNullsFirst(Object x, Object y) {
        if (x == null || y == null) {
            return x == y ? 0 : x == null ? -1 : 1;
        }
        return QFilter.compare(x, y);
    }

    static int indexOf(RowMeta meta, String column) {
        int index = meta.getFieldIndex(column);
        if (index < 0) {
            throw new IllegalArgumentException("No column " + column + " in " + meta);
        }
        return index;
    }

    @Override
    public void close() {
    }

    private static final class MemRow implements Row {
        private final RowMeta meta;
        private final Object[] values;

        MemRow(RowMeta meta, Object[] values) {
            this.meta = meta;
            this.values = values;
        }

        @Override
        public Object get(String field) {
            return values[indexOf(meta, field)];
        }

        @Override
        public Object get(int index) {
            return values[index];
        }

        @Override
        public String getString(String field) {
            return (String) DataType.StringType.convert(get(field));
        }

        @Override
        public Long getLong(String field) {
            return (Long) DataType.LongType.convert(get(field));
        }

        @Override
        public Long getLong(int index) {
            return (Long) DataType.LongType.convert(get(index));
        }

        @Override
        public Integer getInteger(String field) {
            return (Integer) DataType.IntegerType.convert(get(field));
        }

        @Override
        public String toString() {
            return Arrays.toString(values);
        }
    }
}
