/*
 * Import hook that checks and resolves the parent reference of each goods classification row
 * before it is written. It reads the standard number and the parent number from the row's nested
 * maps and looks up an mdr_goodsclass record matching both. The row is rejected with a localized
 * log entry when no record is found or the found one is level 3. Otherwise the found id is written
 * into the parent map so the row links to that record; rows without a parent pass unchanged.
 */
package kd.bd.pbd.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class GoodsInquiryImportOp implements IImportPlugin {

    public boolean beforeImportData(Map<String, Object> data, Map<String, Object> option,
        List<ImportLogger.ImportLog> importlogs) {
        Map<String, Object> standardMap = (Map<String, Object>) data.get("standard");
        String number = (String) standardMap.get("number");
        Map<String, Object> parentMap = (Map<String, Object>) data.get("parent");
        String parent = null;
        if (null == parentMap) {
            parent = null;
        } else {
            parent = (String) parentMap.get("number");
        }

        if (null != parent) {
            // Both numbers must match, so a parent number that exists only under another standard
            // counts as missing.
            QFilter qfilter = new QFilter("standard.number", "=", number)
                .and(new QFilter("number", "=", parent));
            DynamicObject queryOne = QueryServiceHelper.queryOne("mdr_goodsclass",
                "id,name,level", new QFilter[] {qfilter});
            StringBuilder strbuilder = new StringBuilder();
            if (null == queryOne) {
                strbuilder.append(String.format(ResManager.loadKDString(
                    "商品标准分类编码为:%1$s的上级分类编码%2$s不存在。",
                    "GoodsInquiryImportOp_4", "bd-pbd-formplugin"), number, parent));
                importlogs.add(new ImportLogger.ImportLog(String.valueOf(strbuilder)));
                return false;
            }
            String level = queryOne.get("level").toString();
            // Level 3 is the lowest tier and cannot be a parent, matching the level filter of the
            // edit form's parent picker.
            if ("3".equals(level)) {
                strbuilder.append(String.format(ResManager.loadKDString(
                    "商品标准分类编码为:%1$s的上级分类编码%2$s是三级商品分类,请选择二级分类编码。",
                    "GoodsInquiryImportOp_5", "bd-pbd-formplugin"), number, parent));
                importlogs.add(new ImportLogger.ImportLog(String.valueOf(strbuilder)));
                return false;
            }
            // Writing the id into the parent map resolves the reference to the exact record
            // queried above.
            parentMap.put("id", queryOne.get("id"));
            data.put("parent", parentMap);
        }
        return true;
    }
}
