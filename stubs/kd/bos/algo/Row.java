// Stand-in of the host platform, written from the plug-ins' calls: one row of a DataSet.
package kd.bos.algo;

public interface Row {
    Object get(String field);

    Object get(int index);

    String getString(String field);

    Long getLong(String field);

    Long getLong(int index);

    Integer getInteger(String field);
}
