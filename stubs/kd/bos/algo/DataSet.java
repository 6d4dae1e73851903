// Stand-in of the host platform, written from the plug-ins' calls: a table of query rows.
package kd.bos.algo;

import java.util.Map;

public interface DataSet extends Iterable<Row>, AutoCloseable {
    RowMeta getRowMeta();

    /** This set's rows followed by the other's; the columns must be the same. */
    DataSet union(DataSet other);

    GroupbyDataSet groupBy(String[] columns);

    /** The rows for which the expression holds; names in it are parameters of the map or columns. */
    DataSet where(String expression, Map<String, Object> params);

    /** Sorted by items such as "col", "col desc" or "a asc, b desc". */
    DataSet orderBy(String[] sorts);

    @Override
    void close();
}
