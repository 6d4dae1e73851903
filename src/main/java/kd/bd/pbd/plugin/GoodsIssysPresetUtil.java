/*
 * Seeds bd_goodsclassstandard with six preset classification standards, each given by a fixed id
 * and number pair. For each id it queries the table, and only when no row has that id it fills a
 * new object with root-organization ownership, its number and localized name, fixed control
 * strategy, status and enable values, and the current user and time as creator and modifier. New
 * objects go into one shared list, which is saved after the fourth, fifth and sixth checks.
 * Standards whose id already exists are not rebuilt.
 */
package kd.bd.pbd.plugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * Package-private holder of static seeding logic with no state beyond its constants.
 */
class GoodsIssysPresetUtil {
	
		// 自建商品分类标准主键ID
		private static final String ZJ = "944841720602823680";
		/**
		 * Fixed primary keys of the preset standards; each is also written as the masterid of its
		 * row and pairs with the NUMBER constant of the same prefix.
		 */
		private static final String JD = "944842054167432192";
		private static final String SN = "944842143380409344";
		private static final String DL = "944842210522696704";
		private static final String XY = "1046877181285874688";
		private static final String CG = "1082516039700689920";
		/**
		 * Business numbers of the preset standards, in the same order as the ids above.
		 */
		private static final String ZJNUMBER = "00000801";
		private static final String JDNUMBER = "00000802";
		private static final String SNNUMBER = "00000803";
		private static final String DLNUMBER = "00000804";
		private static final String XYNUMBER = "00000805";
		private static final String CGNUMBER = "00000806";

    static void issysPreset(){
        // Only the id column is fetched, since the result size alone decides whether this standard
        // must be created.
        DynamicObjectCollection selfQuery = QueryServiceHelper.query("bd_goodsclassstandard", "id",
                new QFilter[] { new QFilter("id", "=", Long.parseLong(ZJ) )});
        List<DynamicObject> dyoList = new ArrayList<>();
        // All six objects are created up front, but only those whose id is missing get fields set
        // and are added to the list.
        DynamicObject zjdyo = BusinessDataServiceHelper.newDynamicObject("bd_goodsclassstandard");
        DynamicObject jddyo = BusinessDataServiceHelper.newDynamicObject("bd_goodsclassstandard");
        DynamicObject sndyo = BusinessDataServiceHelper.newDynamicObject("bd_goodsclassstandard");
        DynamicObject dldyo = BusinessDataServiceHelper.newDynamicObject("bd_goodsclassstandard");
        DynamicObject xydyo = BusinessDataServiceHelper.newDynamicObject("bd_goodsclassstandard");
        DynamicObject cgdyo = BusinessDataServiceHelper.newDynamicObject("bd_goodsclassstandard");
        // One timestamp is shared, so every standard created in this call has the same create and
        // modify time.
        Date date = new Date();
        if(selfQuery.size()==0){
            // The explicit id keeps this row on the same key as ZJ in the edit plugin, which keeps
            // only records under this standard editable.
            zjdyo.set("id",Long.parseLong(ZJ));
            zjdyo.set("masterid",Long.parseLong(ZJ));
            zjdyo.set("createorg", OrgUnitServiceHelper.getRootOrgId());
            zjdyo.set("number",ZJNUMBER);
            zjdyo.set("name",ResManager.loadKDString("商城商品分类标准",
                    "GoodsIssysPresetUtil_0", "bd-pbd-formplugin"));
            zjdyo.set("ctrlstrategy","5");
            zjdyo.set("ispreset","0");
            zjdyo.set("status", "C");
            // Enable "1" passes the edit plugin's new-operation check, which rejects only "0".
            zjdyo.set("enable", "1");
            // Creator and modifier both come from the current request's user.
            zjdyo.set("creator",RequestContext.get().getUserId());
            zjdyo.set("createtime",date);
            zjdyo.set("modifier", RequestContext.get().getUserId());
            zjdyo.set("modifytime",date);
            dyoList.add(zjdyo);
        }

        // Same steps for the next standard; only the id, number and name differ.
        DynamicObjectCollection jdQuery = QueryServiceHelper.query("bd_goodsclassstandard",
                "id", new QFilter[] { new QFilter("id", "=", Long.parseLong(JD)) });

        if (jdQuery.size() == 0) {
            jddyo.set("id", Long.parseLong(JD));
            jddyo.set("masterid", Long.parseLong(JD));
            jddyo.set("createorg", OrgUnitServiceHelper.getRootOrgId());
            jddyo.set("number", JDNUMBER);
            jddyo.set("name", ResManager.loadKDString("京东商品分类",
                    "GoodsIssysPresetUtil_1", "bd-pbd-formplugin"));
            jddyo.set("ctrlstrategy", "5");
            jddyo.set("ispreset", "0");
            jddyo.set("status", "C");
            jddyo.set("enable", "1");
            jddyo.set("creator", RequestContext.get().getUserId());
            jddyo.set("createtime", date);
            jddyo.set("modifier", RequestContext.get().getUserId());
            jddyo.set("modifytime", date);
            dyoList.add(jddyo);
        }

        DynamicObjectCollection snQuery = QueryServiceHelper.query("bd_goodsclassstandard",
                "id", new QFilter[] { new QFilter("id", "=", Long.parseLong(SN)) });
        if (snQuery.size() == 0) {
            sndyo.set("id", Long.parseLong(SN));
            sndyo.set("masterid", Long.parseLong(SN));
            sndyo.set("createorg", OrgUnitServiceHelper.getRootOrgId());
            sndyo.set("number", SNNUMBER);
            sndyo.set("name", ResManager.loadKDString("苏宁商品分类",
                    "GoodsIssysPresetUtil_2", "bd-pbd-formplugin"));
            sndyo.set("ctrlstrategy", "5");
            sndyo.set("ispreset", "0");
            sndyo.set("status", "C");
            sndyo.set("enable", "1");
            sndyo.set("creator", RequestContext.get().getUserId());
            sndyo.set("createtime", date);
            sndyo.set("modifier", RequestContext.get().getUserId());
            sndyo.set("modifytime", date);
            dyoList.add(sndyo);
        }

        DynamicObjectCollection dlQuery = QueryServiceHelper.query("bd_goodsclassstandard",
                "id", new QFilter[] { new QFilter("id", "=", Long.parseLong(DL)) });
        if (dlQuery.size() == 0) {
            dldyo.set("id", Long.parseLong(DL));
            dldyo.set("masterid", Long.parseLong(DL));
            dldyo.set("createorg", OrgUnitServiceHelper.getRootOrgId());
            dldyo.set("number", DLNUMBER);
            dldyo.set("name", ResManager.loadKDString("得力商品分类",
                    "GoodsIssysPresetUtil_3", "bd-pbd-formplugin"));
            dldyo.set("ctrlstrategy", "5");
            dldyo.set("ispreset", "0");
            dldyo.set("status", "C");
            dldyo.set("enable", "1");
            dldyo.set("creator", RequestContext.get().getUserId());
            dldyo.set("createtime", date);
            dldyo.set("modifier", RequestContext.get().getUserId());
            dldyo.set("modifytime", date);
            dyoList.add(dldyo);
        }
        // Saves the objects collected so far in one batch; the call is made even when the list is
        // empty.
        SaveServiceHelper.save(dyoList.toArray(new DynamicObject[]{}));

        // This check runs after the first save, against the table as it then stands.
        DynamicObjectCollection xyQuery = QueryServiceHelper.query("bd_goodsclassstandard",
                "id", new QFilter[] { new QFilter("id", "=", Long.parseLong(XY)) });
        if (xyQuery.size() == 0) {
            xydyo.set("id", Long.parseLong(XY));
            xydyo.set("masterid", Long.parseLong(XY));
            xydyo.set("createorg", OrgUnitServiceHelper.getRootOrgId());
            xydyo.set("number", XYNUMBER);
            xydyo.set("name", ResManager.loadKDString("西域商品分类",
                    "GoodsIssysPresetUtil_4", "bd-pbd-formplugin"));
            xydyo.set("ctrlstrategy", "5");
            xydyo.set("ispreset", "0");
            xydyo.set("status", "C");
            xydyo.set("enable", "1");
            xydyo.set("creator", RequestContext.get().getUserId());
            xydyo.set("createtime", date);
            xydyo.set("modifier", RequestContext.get().getUserId());
            xydyo.set("modifytime", date);
            dyoList.add(xydyo);
        }
        SaveServiceHelper.save(dyoList.toArray(new DynamicObject[]{}));

        // The last standard is checked the same way, and the list is saved once more after it.
        DynamicObjectCollection cgQuery = QueryServiceHelper.query("bd_goodsclassstandard",
                "id", new QFilter[] { new QFilter("id", "=", Long.parseLong(CG)) });
        if (cgQuery.size() == 0) {
            cgdyo.set("id", Long.parseLong(CG));
            cgdyo.set("masterid", Long.parseLong(CG));
            cgdyo.set("createorg", OrgUnitServiceHelper.getRootOrgId());
            cgdyo.set("number", CGNUMBER);
            cgdyo.set("name", ResManager.loadKDString("晨光商品分类",
                    "GoodsIssysPresetUtil_5", "bd-pbd-formplugin"));
            cgdyo.set("ctrlstrategy", "5");
            cgdyo.set("ispreset", "0");
            cgdyo.set("status", "C");
            cgdyo.set("enable", "1");
            cgdyo.set("creator", RequestContext.get().getUserId());
            cgdyo.set("createtime", date);
            cgdyo.set("modifier", RequestContext.get().getUserId());
            cgdyo.set("modifytime", date);
            dyoList.add(cgdyo);
        }
        SaveServiceHelper.save(dyoList.toArray(new DynamicObject[]{}));
    }
}
