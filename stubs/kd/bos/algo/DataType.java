// Stand-in of the host platform, written from the plug-ins' calls: the type of a DataSet column, which converts values to it.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public final class DataType {
    public static final DataType AnyType = new DataType("AnyType");
    public static final DataType LongType = new DataType("LongType");
    public static final DataType IntegerType = new DataType("IntegerType");
    public static final DataType StringType = new DataType("StringType");
    public static final DataType BigDecimalType = new DataType("BigDecimalType");
    public static final DataType BooleanType = new DataType("BooleanType");
    public static final DataType DateType = new DataType("DateType");

    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    /** The value as this type; null stays null. */
    public Object convert(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || this == AnyType) {
            return v;
        }
        if (this == LongType) {
            return toLong(v);
        }
        if (this == IntegerType) {
            Long l = toLong(v);
            return l == null ? null : l.intValue();
        }
        if (this == StringType) {
            return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v);
        }
        if (this == BigDecimalType) {
            return v instanceof BigDecimal ? v : new BigDecimal(String.valueOf(v).trim());
        }
        if (this == BooleanType) {
            if (v instanceof Boolean) {
                return v;
            }
            String s = String.valueOf(v).trim();
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        }
        if (this == DateType && !(v instanceof Date)) {
            throw new IllegalArgumentException("Not a date: " + v);
        }
        return v;
    }

    private static Long toLong(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        String s = String.valueOf(v).trim();
        return s.isEmpty() ? null : new BigDecimal(s).longValue();
    }

    @Override
    public String toString() {
        return name;
    }
}
