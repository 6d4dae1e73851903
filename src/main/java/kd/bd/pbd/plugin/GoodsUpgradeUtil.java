/*
 * Copies goods category rows into the mdr_goodsclass entity, then back-fills the standard field on
 * pbd_goods. issysPreset reads source "1" categories from pbd_goodsclass and source "2" categories
 * from pbd_jdclass, one level at a time from 1 to 3. It turns each row into a new mdr_goodsclass
 * object through copyClass and saves each level as its own batch. This order means each level's
 * parents are stored before the children that point at them. Last, goods whose standard is 0 get
 * one of the same two standard ids that copyClass writes.
 */
package kd.bd.pbd.plugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Its only public member is the static issysPreset, so the class is called as a utility and keeps
 * no form state.
 */
public class GoodsUpgradeUtil extends AbstractFormPlugin {


    private static final String MDRGOODSCLASS = "mdr_goodsclass";

    private static final String PBDGOODSCLASS = "pbd_goodsclass";

    private static final String PBDGOODS = "pbd_goods";

    /**
     * Standard id given to categories and goods whose source is "1".
     */
    private static final String ZJ = "944841720602823680";

    /**
     * Standard id given to goods whose source is "2", and by copyClass to categories of any source
     * other than "1".
     */
    private static final String JD = "944842054167432192";

    /**
     * Runs six query, convert and save passes, then one update pass over goods. It needs no setup,
     * because each pass reads only the database.
     */
    public static void issysPreset() {
        /*
         * 系统预置数据并标准与(自建标准和京东标准)
         * */

        //数据 1 自建标准
        String source = "1";
        // Only levels 1 to 3 with the matching source are read, so deeper levels are not copied.
        // The field list must include every field that copyClass reads.
        DynamicObjectCollection selfLevel1 = QueryServiceHelper.query(GoodsUpgradeUtil.PBDGOODSCLASS, "id,number,name,longnumber,fullname,level,parent,isonhomepage,enable,status,isleaf,source",
                new QFilter[] {new QFilter("source", "=", source).and(new QFilter("level", "=", Integer.parseInt("1")))});

        List<DynamicObject> instList1 = new ArrayList<>(selfLevel1.size());
        for (int i = 0; i < selfLevel1.size(); i++) {
            // Each row gets a fresh object. copyClass then overwrites its id with the source row's
            // id.
            DynamicObject mdrGood = BusinessDataServiceHelper.newDynamicObject(MDRGOODSCLASS);
            DynamicObject pbdGood = selfLevel1.get(i);

            instList1.add(copyClass(pbdGood, mdrGood));
        }
        // Level 1 is saved before level 2 is queried, so the next batch refers to parents that are
        // already stored.
        SaveServiceHelper.save(instList1.toArray(new DynamicObject[0]));
        DynamicObjectCollection selfLevel2 = QueryServiceHelper.query(GoodsUpgradeUtil.PBDGOODSCLASS, "id,number,name,longnumber,fullname,level,parent,isonhomepage,enable,status,isleaf,source",
                new QFilter[] {new QFilter("source", "=", source).and(new QFilter("level", "=", Integer.parseInt("2")))});

        List<DynamicObject> instList2 = new ArrayList<>(selfLevel2.size());
        for (int i = 0; i < selfLevel2.size(); i++) {
            DynamicObject mdrGood = BusinessDataServiceHelper.newDynamicObject(MDRGOODSCLASS);
            DynamicObject pbdGood = selfLevel2.get(i);

            instList2.add(copyClass(pbdGood, mdrGood));
        }
        SaveServiceHelper.save(instList2.toArray(new DynamicObject[0]));
        DynamicObjectCollection selfLevel3 = QueryServiceHelper.query(GoodsUpgradeUtil.PBDGOODSCLASS, "id,number,name,longnumber,fullname,level,parent,isonhomepage,enable,status,isleaf,source",
                new QFilter[] {new QFilter("source", "=", source).and(new QFilter("level", "=", Integer.parseInt("3")))});

        List<DynamicObject> instList3 = new ArrayList<>(selfLevel3.size());
        for (int i = 0; i < selfLevel3.size(); i++) {
            DynamicObject mdrGood = BusinessDataServiceHelper.newDynamicObject(MDRGOODSCLASS);
            DynamicObject pbdGood = selfLevel3.get(i);

            instList3.add(copyClass(pbdGood, mdrGood));
        }
        SaveServiceHelper.save(instList3.toArray(new DynamicObject[0]));

        //数据 2 京东标准
        String jdSource = "2";
        // The second half reads pbd_jdclass filtered on source "2". copyClass gives these rows the
        // JD standard because their source is not "1".
        DynamicObjectCollection jdLevel1 = QueryServiceHelper.query("pbd_jdclass", "id,number,name,longnumber,fullname,level,parent,isonhomepage,enable,status,isleaf,source",
                new QFilter[] {new QFilter("source", "=", jdSource).and(new QFilter("level", "=", Integer.parseInt("1")))});

        List<DynamicObject> instList4 = new ArrayList<>(jdLevel1.size());
        for (int i = 0; i < jdLevel1.size(); i++) {
            DynamicObject mdrGood = BusinessDataServiceHelper.newDynamicObject(MDRGOODSCLASS);
            DynamicObject pbdGood = jdLevel1.get(i);

            instList4.add(copyClass(pbdGood, mdrGood));
        }
        SaveServiceHelper.save(instList4.toArray(new DynamicObject[0]));
        DynamicObjectCollection jdLevel2 = QueryServiceHelper.query("pbd_jdclass", "id,number,name,longnumber,fullname,level,parent,isonhomepage,enable,status,isleaf,source",
                new QFilter[] {new QFilter("source", "=", jdSource).and(new QFilter("level", "=", Integer.parseInt("2")))});

        List<DynamicObject> instList5 = new ArrayList<>(jdLevel2.size());
        for (int i = 0; i < jdLevel2.size(); i++) {
            DynamicObject mdrGood = BusinessDataServiceHelper.newDynamicObject(MDRGOODSCLASS);
            DynamicObject pbdGood = jdLevel2.get(i);

            instList5.add(copyClass(pbdGood, mdrGood));
        }
        SaveServiceHelper.save(instList5.toArray(new DynamicObject[0]));
        DynamicObjectCollection jdLevel3 = QueryServiceHelper.query("pbd_jdclass", "id,number,name,longnumber,fullname,level,parent,isonhomepage,enable,status,isleaf,source",
                new QFilter[] {new QFilter("source", "=", jdSource).and(new QFilter("level", "=", Integer.parseInt("3")))});

        List<DynamicObject> instList6 = new ArrayList<>(jdLevel3.size());
        for (int i = 0; i < jdLevel3.size(); i++) {
            DynamicObject mdrGood = BusinessDataServiceHelper.newDynamicObject(MDRGOODSCLASS);
            DynamicObject pbdGood = jdLevel3.get(i);

            instList6.add(copyClass(pbdGood, mdrGood));
        }
        SaveServiceHelper.save(instList6.toArray(new DynamicObject[0]));

        /*
         * 商品数据标准来源更改
         * */

        DynamicObject[] load = BusinessDataServiceHelper.load(PBDGOODS, "id,name,number,source,standard",
                new QFilter[] {new QFilter("standard", "=", Long.parseLong("0"))});
        // load returns full objects that can be saved back. Only goods whose standard is still 0
        // are touched, so goods that already have a standard keep it.
        for (DynamicObject dyn :
                load) {
            String malSource = dyn.getString("source");

            // Goods whose source is neither "1" nor "2" keep standard 0, but they are still part
            // of the save below.
            if ("1".equals(malSource)) {
                dyn.set("standard", ZJ);
            } else if ("2".equals(malSource)) {
                dyn.set("standard", JD);
            }
        }
        SaveServiceHelper.save(load);

    }

    /**
     * Fills mdrGood from a category row and returns that same object. For example, a row with
     * level "1" and source "1" gets parent 0, a null selfclassification and the ZJ standard. A row
     * with level "3" and source "2" keeps its own parent id, gets the localized 未对应 text and the
     * JD standard.
     */
    private static DynamicObject copyClass(DynamicObject pbdGood, DynamicObject mdrGood) {
        // A single timestamp serves both createtime and modifytime, so the two are equal.
        Date date = new Date();
        //分类级次
        String level = pbdGood.getString("level");
        String number = pbdGood.getString("number");
        String longnumber = pbdGood.getString("longnumber");
        String source = pbdGood.getString("source");

        // id and masterid both take the source id, so the parent ids copied below point at rows
        // saved under those same ids.
        mdrGood.set("id", pbdGood.getString("id"));
        mdrGood.set("masterid", pbdGood.getString("id"));
        mdrGood.set("number", number);
        mdrGood.set("name", pbdGood.getString("name"));
        mdrGood.set("level", level);
        mdrGood.set("isonhomepage", pbdGood.getString("isonhomepage"));
        mdrGood.set("longnumber", longnumber);
        mdrGood.set("fullname", pbdGood.getString("fullname"));
        mdrGood.set("status", pbdGood.getString("status"));
        mdrGood.set("enable", pbdGood.getString("enable"));
        mdrGood.set("isleaf", pbdGood.getString("isleaf"));
        // Only level "3" rows get the localized placeholder text; all other levels have the field
        // set to null.
        if ("3".equals(level)) {
            mdrGood.set("selfclassification", ResManager.loadKDString("未对应", "GoodsUpgradeUtil_0", "bd-pbd-formplugin", new Object[0]));
        } else {
            mdrGood.set("selfclassification", null);
        }
        // Level "1" rows become roots with parent 0, whatever parent the source row holds.
        if ("1".equals(level)) {
            mdrGood.set("parent", 0);
        } else {
            mdrGood.set("parent", pbdGood.getString("parent"));
        }
        // Any source other than "1", including null, falls through to the JD standard.
        if ("1".equals(source)) {
            mdrGood.set("standard", ZJ);
        } else {
            mdrGood.set("standard", JD);
        }
        // Creator and modifier are both the user of the current request.
        mdrGood.set("creator", RequestContext.get().getUserId());
        mdrGood.set("createtime", date);
        mdrGood.set("modifier", RequestContext.get().getUserId());
        mdrGood.set("modifytime", date);
        return mdrGood;
    }


}
