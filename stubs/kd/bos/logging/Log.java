// Stand-in of the host platform, written from the plug-ins' calls: a logger.
package kd.bos.logging;

public interface Log {
    void info(String message);
}
