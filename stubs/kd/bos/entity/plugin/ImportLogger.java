// Stand-in of the host platform, written from the plug-ins' calls: the log of an import.
package kd.bos.entity.plugin;

public class ImportLogger {
    /** One log line of an imported row. */
    public static class ImportLog {
        private final String message;

        public ImportLog(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
