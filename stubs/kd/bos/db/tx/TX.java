// Stand-in of the host platform, written from the plug-ins' calls: opens transaction scopes.
package kd.bos.db.tx;

public class TX {
    private static TXHandle last;

    public static synchronized TXHandle required() {
        last = new TXHandle();
        return last;
    }

    /** The handle most recently opened, null before any. */
    public static synchronized TXHandle last() {
        return last;
    }
}
