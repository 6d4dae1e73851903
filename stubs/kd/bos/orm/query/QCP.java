// Stand-in of the host platform, written from the plug-ins' calls: compare operators of QFilter.
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
    public static final String not_in = "not in";
    public static final String like = "like";
    public static final String large_than = ">";
}
