// Stand-in of the host platform, written from the plug-ins' calls: a plug-in that checks each imported row.
package kd.bos.entity.plugin;

import java.util.List;
import java.util.Map;

public interface IImportPlugin {
    /** Before the row is stored; false rejects it, with the reasons logged. */
    default boolean beforeImportData(Map<String, Object> data, Map<String, Object> option, List<ImportLogger.ImportLog> logs) {
        return true;
    }
}
