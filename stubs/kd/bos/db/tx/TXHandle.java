// Stand-in of the host platform, written from the plug-ins' calls: an open transaction scope.
package kd.bos.db.tx;

/** The in-memory store is not rolled back; the handle only records that a rollback was asked for. */
public class TXHandle implements AutoCloseable {
    private boolean rollback;
    private boolean closed;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
