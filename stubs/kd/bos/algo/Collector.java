// Stand-in of the host platform, written from the plug-ins' calls: where a reduce function puts its result rows.
package kd.bos.algo;

public interface Collector {
    void collect(Object[] values);
}
