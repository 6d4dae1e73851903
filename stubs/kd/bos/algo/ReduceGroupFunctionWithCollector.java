// Stand-in of the host platform, written from the plug-ins' calls: turns the rows of one group into result rows.
package kd.bos.algo;

import java.util.Iterator;

public abstract class ReduceGroupFunctionWithCollector {
    public abstract RowMeta getResultRowMeta();

    public abstract void reduce(Iterator<Row> rows, Collector collector);
}
