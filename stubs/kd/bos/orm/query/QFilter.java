// Stand-in of the host platform, written from the plug-ins' calls: a filter on entity paths
// ("createorg.id", "entryentity.orgsch", "supclass.fbasedataid.id") that the stand-in's store
// evaluates. and/or add to the receiver; toSerializedString can be read back with of(String).
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Filters are tested here in memory against loaded records, whereas the platform hands them to its
 * ORM, which turns them into a database query.
 */
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Object NULL_REF = new Object();
    private static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS);

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"AND", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"OR", filter});
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Every property path this filter and its nested filters name. */
    public List<String> getProperties() {
        List<String> paths = new ArrayList<>();
        paths.add(property);
        for (Object[] nest : nests) {
            paths.addAll(((QFilter) nest[1]).getProperties());
        }
        return paths;
    }

    public boolean test(DynamicObject row) {
        return test(path -> values(row, path));
    }

    /** Evaluates against a resolver from a path to its values; nested filters apply left to right. */
    public boolean test(Function<String, List<Object>> resolver) {
        boolean result = testSelf(resolver);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(resolver);
            result = "AND".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(Function<String, List<Object>> resolver) {
        if ("1".equals(property) && value != null && "1".equals(String.valueOf(value))) {
            return "=".equals(cp);
        }
        List<Object> found = resolver.apply(property);
        switch (cp) {
            case "!=":
            case "<>":
                return found.stream().noneMatch(v -> same(v, value));
            case "not in":
                return found.stream().noneMatch(v -> items(value).stream().anyMatch(i -> same(v, i)));
            case "not like":
                return found.stream().noneMatch(v -> like(v, value));
            case "is null":
                return found.isEmpty() || found.stream().anyMatch(v -> v == null || "".equals(v) || Long.valueOf(0L).equals(v));
            case "is not null":
                return found.stream().anyMatch(v -> v != null && !"".equals(v) && !Long.valueOf(0L).equals(v));
            default:
                return found.stream().anyMatch(v -> matches(v));
        }
    }

    private boolean matches(Object v) {
        switch (cp) {
            case "=":
                return same(v, value);
            case "in":
                return items(value).stream().anyMatch(i -> same(v, i));
            case "like":
                return like(v, value);
            case "ftlike":
                return v != null && text(v).toLowerCase().contains(text(value).replace("%", "").toLowerCase());
            case "match":
                return v != null && Arrays.stream(text(v).split("[,\\s]+")).anyMatch(t -> t.equals(text(value)));
            case ">":
            case ">=":
            case "<":
            case "<=":
                if (v == null || value == null) {
                    return false;
                }
                int c = compare(v, value);
                return ">".equals(cp) ? c > 0 : ">=".equals(cp) ? c >= 0 : "<".equals(cp) ? c < 0 : c <= 0;
            default:
                throw new IllegalArgumentException("Unknown compare operator " + cp);
        }
    }

    private static boolean like(Object v, Object pattern) {
        if (v == null || pattern == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char ch : text(pattern).toCharArray()) {
            regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text(v)).matches();
    }

    private static List<Object> items(Object value) {
        if (value == null) {
            return Collections.emptyList();
        }
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    private static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Character) {
            return v.toString();
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString()).stripTrailingZeros();
        }
        return v;
    }

    private static String text(Object v) {
        Object n = norm(v);
        return n instanceof BigDecimal ? ((BigDecimal) n).toPlainString() : String.valueOf(n);
    }

    public static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return compare(a, b) == 0;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        Object x = norm(a);
        Object y = norm(b);
        if (x instanceof BigDecimal && y instanceof BigDecimal) {
            return ((BigDecimal) x).compareTo((BigDecimal) y);
        }
        if (x instanceof BigDecimal && y instanceof String || x instanceof String && y instanceof BigDecimal) {
            try {
                return new BigDecimal(text(x)).compareTo(new BigDecimal(text(y)));
            } catch (NumberFormatException e) {
                return text(x).compareTo(text(y));
            }
        }
        if (x instanceof Date && y instanceof Date || x instanceof Comparable && x.getClass() == y.getClass()) {
            return ((Comparable) x).compareTo(y);
        }
        return text(x).compareTo(text(y));
    }

    /**
     * The values a path reaches from a record: collections on the way fan out, a multi-valued
     * reference gives its records' ids, a reference gives its id and an empty one 0, as does a path
     * through an empty multi-valued reference that ends in an id.
     */
    public static List<Object> values(DynamicObject start, String path) {
        List<Object> current = new ArrayList<>();
        if (start == null) {
            return current;
        }
        if (path.indexOf('.') > 0 && start.containsProperty(path)) {
            current.add(start.get(path));
            return finish(current);
        }
        current.add(start);
        String[] segs = path.split("\\.");
        for (int i = 0; i < segs.length; i++) {
            String seg = segs[i];
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (o == NULL_REF || o == null) {
                    next.add("id".equals(seg) ? NULL_REF : null);
                    continue;
                }
                if (!(o instanceof DynamicObject)) {
                    next.add(null);
                    continue;
                }
                DynamicObject d = (DynamicObject) o;
                Object v = d.get(seg);
                if (v instanceof DynamicObjectCollection) {
                    next.addAll((DynamicObjectCollection) v);
                    if (((DynamicObjectCollection) v).isEmpty() && i < segs.length - 1 && isMultiRef(d, seg)) {
                        next.add(NULL_REF);
                    }
                } else if (v == null && d.getDataEntityType().getProperty(seg) instanceof DynamicComplexProperty) {
                    next.add(NULL_REF);
                } else {
                    next.add(v);
                }
            }
            current = next;
        }
        return finish(current);
    }

    private static boolean isMultiRef(DynamicObject d, String seg) {
        DynamicProperty p = d.getDataEntityType().getProperty(seg);
        return p instanceof DynamicCollectionProperty && !((DynamicCollectionProperty) p).isEntry();
    }

    private static List<Object> finish(List<Object> found) {
        List<Object> result = new ArrayList<>(found.size());
        for (Object o : found) {
            if (o == NULL_REF) {
                result.add(0L);
            } else if (o instanceof DynamicObject) {
                DynamicObject d = (DynamicObject) o;
                if (d.getDataEntityType().getProperty("fbasedataid") != null) {
                    DynamicObject ref = d.getDynamicObject("fbasedataid");
                    result.add(ref == null ? 0L : ref.getPkValue());
                } else {
                    result.add(d.getPkValue());
                }
            } else {
                result.add(o);
            }
        }
        return result;
    }

    public String toSerializedString() {
        try {
            return JSON.writeValueAsString(toMap());
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("p", property);
        map.put("cp", cp);
        map.put("v", value != null && value.getClass().isArray() ? items(value) : value);
        List<Object> n = new ArrayList<>();
        for (Object[] nest : nests) {
            n.add(Arrays.asList(nest[0], ((QFilter) nest[1]).toMap()));
        }
        map.put("n", n);
        return map;
    }

    /** Reads back the text of toSerializedString. */
    public static QFilter of(String serialized) {
        try {
            return fromMap(JSON.readValue(serialized, Map.class));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static QFilter fromMap(Map<String, Object> map) {
        QFilter filter = new QFilter((String) map.get("p"), (String) map.get("cp"), map.get("v"));
        for (Object o : (List<Object>) map.get("n")) {
            List<Object> nest = (List<Object>) o;
            QFilter child = fromMap((Map<String, Object>) nest.get(1));
            if ("AND".equals(nest.get(0))) {
                filter.and(child);
            } else {
                filter.or(child);
            }
        }
        return filter;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp).append(' ').append(show(value));
        for (Object[] nest : nests) {
            QFilter child = (QFilter) nest[1];
            String text = child.toString();
            sb.append(' ').append(nest[0]).append(' ').append(child.nests.isEmpty() ? text : "(" + text + ")");
        }
        return sb.toString();
    }

    private static String show(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof Collection || v.getClass().isArray()) {
            return items(v).stream().map(QFilter::show).collect(Collectors.joining(", ", "(", ")"));
        }
        if (v instanceof Number || v instanceof Boolean) {
            return v.toString();
        }
        return "'" + v + "'";
    }
}
