// Stand-in of the host platform, written from the plug-ins' calls: a DataSet split into groups by some columns.
package kd.bos.algo;

public interface GroupbyDataSet {
    /** One row per distinct group key, holding the group columns only. */
    DataSet finish();

    /** The rows the function collects, group by group, shaped by its result RowMeta. */
    DataSet reduceGroup(ReduceGroupFunctionWithCollector function);
}
