/*
 * Drives the mdr_goodsclass tree list through FormHost. It covers the standard picker and the
 * toolbar it switches, tree loading, the pending-mapping tip, presetting standards, upgrading
 * classes and goods from the older tables, home-page show and unshow, mapping between self-built
 * and e-commerce classes, and comment templates. The fixtures admitted and cls write records with
 * Records.save. Each test opens its own list view and reads the view's collected tips, errors,
 * successes, messages and shown forms. Those lists grow in call order, so later assertions count
 * earlier entries too.
 */
package kd.bd.pbd.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/** The goods class tree list. */
class GoodsListTest {
    /**
     * Primary key under which admitted saves the self-built standard numbered 00000801; tests
     * expect it as the picker's default value and as the standard given to self-built classes on
     * upgrade.
     */
    static final long ZJ = 944841720602823680L;

    /** The self-built standard and an admitted e-commerce standard (platform 3) of tenant t1. */
    static DynamicObject admitted() {
        // The tenant is set to t1 so that the pmm_ecadmit row, stored with tenantid t1, belongs to
        // the current tenant.
        RequestContext.get().setTenantId("t1");
        Records.save("bd_goodsclassstandard", "id", ZJ, "number", "00000801", "name", "Mall", "enable", "1");
        DynamicObject ec = Records.save("bd_goodsclassstandard", "number", "EC1", "name", "Shop", "enable", "1");
        // An admission row that is enabled with openstatus "2"; standardPicker adds a row with
        // openstatus "1" and expects its standard to stay out of the combo.
        Records.save("pmm_ecadmit", "platform", "3", "enable", true, "openstatus", "2", "tenantid", "t1", "standard", ec);
        return ec;
    }

    @Test
    void standardPicker() {
        DynamicObject ec = admitted();
        DynamicObject closed = Records.save("bd_goodsclassstandard", "number", "EC2", "name", "Closed");
        Records.save("pmm_ecadmit", "platform", "4", "enable", true, "openstatus", "1", "tenantid", "t1", "standard", closed);
        FormView self = new FormHost().openList("mdr_goodsclass");
        // String.valueOf followed by parseLong lets the check hold whether the combo stores the id
        // as text or as a number.
        assertEquals(ZJ, Long.parseLong(String.valueOf(self.getValue("cmbstandardlst"))));
        List<String> items = ((ComboEdit) self.getControl("cmbstandardlst")).getComboItems().stream()
                .map(i -> i.getCaption() + "=" + i.getValue()).collect(Collectors.toList());
        // Only two items are expected. The self-built one comes first, and its caption is not its
        // saved name "Mall". The admitted standard shows as name(number), and the closed EC2
        // standard is absent.
        assertEquals(List.of("商城商品分类标准(00000801)=" + ZJ, "Shop(EC1)=" + ec.getPkValue()), items);
        // With the self-built standard selected, the new, query and show buttons are visible and
        // the comment-template button is hidden; the block below expects the reverse for an
        // e-commerce standard.
        assertTrue(self.isVisible("tblnew") && self.isVisible("baritemap1") && self.isVisible("tblquery") && self.isVisible("tblshow"));
        assertFalse(self.isVisible("tblviewcommenttemp"));

        // Sets an app parameter with latestversion true for the second open; the finally block
        // resets it to null so later tests start without it.
        SystemParamServiceHelper.setAppParameter("UUPIH+47DAK", 0L, "15", Map.of("latestversion", "true"));
        try {
            // Opening with cmbstandardlst preset as a custom parameter selects the e-commerce
            // standard from the start.
            FormView other = new FormHost().openList("mdr_goodsclass", Map.of("cmbstandardlst", ec.getPkValue().toString()));
            assertFalse(other.isVisible("tblnew") || other.isVisible("baritemap1") || other.isVisible("tblquery") || other.isVisible("tblshow"));
            assertTrue(other.isVisible("tblviewcommenttemp"));
        } finally {
            SystemParamServiceHelper.setAppParameter("UUPIH+47DAK", 0L, "15", null);
        }
    }

    /**
     * Saves an enabled class; standard may be a record or a bare id such as ZJ, and parent may be
     * null for a root class.
     */
    static DynamicObject cls(String number, int level, DynamicObject parent, Object standard) {
        return Records.save("mdr_goodsclass", "number", number, "name", number, "level", level, "parent", parent,
                "standard", standard, "enable", "1");
    }

    /**
     * Node captions in their returned order.
     */
    static List<String> names(List<TreeNode> nodes) {
        return nodes.stream().map(TreeNode::getText).collect(Collectors.toList());
    }

    @Test
    void classTree() {
        DynamicObject ec = admitted();
        DynamicObject a = cls("A", 1, null, ZJ);
        DynamicObject b = cls("B", 2, a, ZJ);
        cls("C", 3, b, ZJ);
        cls("X", 1, null, ec.getPkValue());
        FormView list = new FormHost().openList("mdr_goodsclass");
        // Root lists only A: X belongs to the e-commerce standard, not the default self-built one,
        // and B and C sit below A.
        assertEquals(List.of("A"), names(list.refreshTreeNode(TreeListModel.ROOT_ID).getChildren()));
        // Expanding A returns its direct child B only; C, one level further down, is not included.
        assertEquals(List.of("B"), names(list.expandTreeNode(a.getPkValue().toString()).getChildren()));
    }

    @Test
    void pendingMappingTip() {
        DynamicObject ec = admitted();
        // Three level-3 classes of the admitted e-commerce standard, none of them mapped yet.
        for (int i = 0; i < 3; i++) {
            cls("E" + i, 3, null, ec.getPkValue());
        }
        // With three classes and one category of source "3", the tip expects 2; the category of
        // source "1" is from another platform and does not lower the count.
        Records.save("pbd_goodscategory", "source", "3");
        Records.save("pbd_goodscategory", "source", "1");
        FormView list = new FormHost().openList("mdr_goodsclass");
        // Setting the combo value on the open list, rather than opening with it, is what raises
        // the tip.
        list.setValue("cmbstandardlst", ec.getPkValue().toString());
        assertEquals(List.of("当前3级分类共有2条数据待与自建分类建立对应关系，请知悉。"), list.getTips());
    }

    @Test
    void presetStandardsOnce() {
        FormView list = new FormHost().openList("mdr_goodsclass");
        // Clicked twice: the six numbers 00000801 to 00000806 each appear exactly once afterwards,
        // yet both clicks report success.
        list.itemClick("tblitemclassstand");
        list.itemClick("tblitemclassstand");
        // The fourth argument orders the rows by number, which makes the list comparison
        // order-stable.
        List<String> numbers = QueryServiceHelper.query("bd_goodsclassstandard", "number", null, "number").stream()
                .map(d -> d.getString("number")).collect(Collectors.toList());
        assertEquals(List.of("00000801", "00000802", "00000803", "00000804", "00000805", "00000806"), numbers);
        assertEquals(List.of("预置商品标准分类成功！", "预置商品标准分类成功！"), list.getSuccesses());
    }

    @Test
    void upgradeClassesOnce() {
        // A three-level chain in pbd_goodsclass with source "1", a pbd_jdclass root with source
        // "2", and one goods record for each source.
        DynamicObject p1 = Records.save("pbd_goodsclass", "number", "S1", "name", "S1", "level", 1, "source", "1");
        DynamicObject p2 = Records.save("pbd_goodsclass", "number", "S2", "name", "S2", "level", 2, "parent", p1, "source", "1");
        Records.save("pbd_goodsclass", "number", "S3", "name", "S3", "level", 3, "parent", p2, "source", "1");
        DynamicObject j1 = Records.save("pbd_jdclass", "number", "J1", "name", "J1", "level", 1, "source", "2");
        DynamicObject g1 = Records.save("pbd_goods", "source", "1");
        DynamicObject g2 = Records.save("pbd_goods", "source", "2");
        FormView list = new FormHost().openList("mdr_goodsclass");
        list.itemClick("tblupgoods");
        DynamicObject s3 = QueryServiceHelper.queryOne("mdr_goodsclass", "parent,standard,selfclassification",
                new QFilter[]{new QFilter("number", "=", "S3")});
        // S3's parent in mdr_goodsclass equals the old pbd_goodsclass key of S2, so the upgrade
        // keeps primary keys.
        assertEquals(p2.getPkValue(), s3.get("parent"));
        assertEquals(ZJ, s3.getLong("standard"));
        assertEquals("未对应", s3.getString("selfclassification"));
        // The pbd_jdclass row is found in mdr_goodsclass under its old key. It and the source "2"
        // goods get this other fixed standard id, while the source "1" goods get ZJ.
        assertEquals(944842054167432192L, Records.load("mdr_goodsclass", j1.getPkValue()).getLong("standard.id"));
        assertEquals(ZJ, Records.load("pbd_goods", g1.getPkValue()).getLong("standard.id"));
        assertEquals(944842054167432192L, Records.load("pbd_goods", g2.getPkValue()).getLong("standard.id"));

        Records.save("pbd_goodsclass", "number", "S4", "level", 1, "source", "1");
        list.itemClick("tblupgoods");
        // S4, saved after the first run, is not migrated: the count stays at S1, S2, S3 and J1.
        // The second click still reports success.
        assertEquals(4, QueryServiceHelper.query("mdr_goodsclass", "id", null).size());
        assertEquals(List.of("数据已完成升级", "数据已完成升级"), list.getSuccesses());
    }

    /**
     * Reads the stored isonhomepage flag of the class.
     */
    static int homepage(DynamicObject cls) {
        return Records.load("mdr_goodsclass", cls.getPkValue()).getInt("isonhomepage");
    }

    @Test
    void homePage() {
        DynamicObject p = cls("P", 3, null, ZJ);
        DynamicObject q = cls("Q", 3, null, ZJ);
        DynamicObject off = Records.save("mdr_goodsclass", "number", "D", "level", 3, "standard", ZJ, "enable", "0");
        FormView list = new FormHost().openList("mdr_goodsclass");
        // With nothing selected, show is refused with a tip.
        list.invokeOperation("show");
        assertEquals(List.of("请选择要执行的数据"), list.getTips());

        list.selectRows(p.getPkValue(), q.getPkValue());
        list.invokeOperation("show");
        // The product is 1 only when both flags are 1, so p and q are both shown on the home page.
        assertEquals(1, homepage(p) * homepage(q));
        list.selectRows(p.getPkValue());
        // Only p is selected, so only p is cleared and q stays shown.
        list.invokeOperation("unshow");
        assertEquals(List.of(0, 1), List.of(homepage(p), homepage(q)));
        assertEquals(List.of("设置首页展示成功", "取消首页展示成功"), list.getSuccesses());

        list.selectRows(off.getPkValue());
        list.invokeOperation("show");
        // A disabled class is refused through a message, not a tip, and its flag stays 0.
        assertEquals(List.of("已禁用的商品分类不能首页展示！"), list.getMessages());
        assertEquals(0, homepage(off));
        list.selectRows(q.getPkValue());
        // Disabling q also clears its home-page flag, as the next two assertions check. Showing it
        // afterwards is refused like any other disabled class.
        list.invokeOperation("disable");
        assertEquals(0, homepage(q));
        assertEquals("0", Records.load("mdr_goodsclass", q.getPkValue()).getString("enable"));
        list.invokeOperation("show");
        assertEquals(List.of("已禁用的商品分类不能首页展示！", "已禁用的商品分类不能首页展示！"), list.getMessages());
        assertEquals(0, homepage(q));
    }

    /**
     * The stored selfclassification text: "已对应" on a mapped self-built class, or the self-built
     * number on a mapped e-commerce class.
     */
    static String mapped(DynamicObject cls) {
        return Records.load("mdr_goodsclass", cls.getPkValue()).getString("selfclassification");
    }

    @Test
    void classMapping() {
        DynamicObject ec = admitted();
        DynamicObject self = cls("SELF1", 3, null, ZJ);
        DynamicObject self2 = cls("SELF2", 3, null, ZJ);
        DynamicObject e1 = cls("EC1", 3, null, ec.getPkValue());
        DynamicObject e2 = cls("EC2", 3, null, ec.getPkValue());
        DynamicObject upper = cls("UP", 2, null, ZJ);
        // An existing source "3" category that already maps e2 to self2, so mapping e2 again must
        // raise the conflict confirm.
        Records.save("pbd_goodscategory", "source", "3", "enable", true, "selfcatogryid", self2, "eccatogryid", e2);
        FormView list = new FormHost().openList("mdr_goodsclass");
        list.selectRows(self.getPkValue(), self2.getPkValue());
        // Two selected rows give an error. The level-2 row below gives a tip. Both calls open no
        // picker.
        list.invokeOperation("mallclass");
        list.selectRows(upper.getPkValue());
        list.invokeOperation("mallclass");
        assertEquals(List.of("您一次只能选择一行来设置分类对应"), list.getErrors());
        assertEquals(List.of("请选择[级次]=3的行设置分类对应"), list.getTips());

        // a self-built class maps to several e-commerce classes; e2 is mapped elsewhere, so it asks
        list.selectRows(self.getPkValue());
        // Mapping from a self-built class opens a multi-select picker. It lists the admitted
        // standard's level-3 classes, EC1 and EC2.
        list.invokeOperation("mallclass");
        FormView picker = list.getChildView();
        assertTrue(((ListShowParameter) picker.getFormShowParameter()).isMultiSelect());
        assertEquals(List.of("EC1", "EC2"), picker.getListRows().stream().map(d -> d.getString("number")).collect(Collectors.toList()));
        picker.selectRows(e1.getPkValue(), e2.getPkValue());
        picker.clickButton("btnok");
        // The message names the clashing e-commerce class EC2 and its current self-built class
        // SELF2 and asks whether to replace that mapping.
        assertTrue(list.getConfirms().get(0).getMessage().endsWith("所选电商商品分类EC2,已与其他自建商品分类SELF2存在对应关系，是否更新原有对应关系？"));
        list.answerConfirm(MessageBoxResult.Yes);
        // After Yes both categories point at self: the e2 category is re-pointed rather than a
        // second one being added for e2.
        assertEquals(List.of(self.getPkValue(), self.getPkValue()), QueryServiceHelper.query("pbd_goodscategory", "selfcatogryid", null)
                .stream().map(d -> d.get("selfcatogryid")).collect(Collectors.toList()));
        assertEquals(List.of("已对应", "SELF1", "SELF1"), List.of(mapped(self), mapped(e1), mapped(e2)));
        // self2 has lost its only mapping, so its mapped text is cleared to null.
        assertEquals(null, mapped(self2));
        list.invokeOperation("mallclass");
        // Reopening the picker preselects the classes already mapped to self.
        assertEquals(Set.of(e1.getPkValue(), e2.getPkValue()), Set.of(list.getChildView().getSelectedRows().getPrimaryKeyValues()));
        // Passing null closes the picker without a selection.
        list.closeShownForm(null);

        // an e-commerce class picks one self-built class, with its current one preselected
        list.setValue("cmbstandardlst", ec.getPkValue().toString());
        list.selectRows(e1.getPkValue());
        list.invokeOperation("mallclass");
        picker = list.getChildView();
        assertFalse(((ListShowParameter) picker.getFormShowParameter()).isMultiSelect());
        // The picker preselects e1's current self-built class.
        assertEquals(List.of(self.getPkValue()), List.of(picker.getSelectedRows().getPrimaryKeyValues()));
        picker.selectRows(self2.getPkValue());
        picker.clickButton("btnok");
        assertEquals(List.of("已对应", "SELF2"), List.of(mapped(self2), mapped(e1)));
        // The category of e1 now holds self2. queryOne by eccatogryid finds the existing row, now
        // re-pointed.
        assertEquals(self2.getPkValue(), QueryServiceHelper.queryOne("pbd_goodscategory", "selfcatogryid",
                new QFilter[]{new QFilter("eccatogryid", "=", e1.getPkValue())}).get("selfcatogryid"));
        // One success comes from the confirmed save and one from this save.
        assertEquals(List.of("对应关系保存成功", "对应关系保存成功"), list.getSuccesses());
    }

    @Test
    void mappingDialogs() {
        DynamicObject a = cls("A3", 3, null, ZJ);
        DynamicObject b = cls("B3", 3, null, ZJ);
        DynamicObject upper = cls("UP", 2, null, ZJ);
        FormView list = new FormHost().openList("mdr_goodsclass");
        // A level-3 row mixed with a level-2 row.
        list.selectRows(a.getPkValue(), upper.getPkValue());
        list.invokeOperation("query");
        list.invokeOperation("updateclass");
        list.invokeOperation("importdata2");
        // query is refused for the level-2 row. updateclass and importdata2 are refused because no
        // e-commerce standard is admitted yet. No form is shown.
        assertEquals(List.of("请选择[级次]=3的行查看对应明细", "无授权，不能更新电商分类！", "无授权，不能从电商平台引入！"), list.getTips());
        assertTrue(list.getShownForms().isEmpty());

        list.selectRows(a.getPkValue(), b.getPkValue());
        list.invokeOperation("query");
        FormShowParameter query = list.getShownForms().get(0);
        assertEquals("pbd_queryclass", query.getFormId());
        // The query form gets the selected primary keys in its ids custom parameter, compared as a
        // set so their order does not matter.
        assertEquals(Set.of(a.getPkValue(), b.getPkValue()), Set.copyOf((List<?>) query.getCustomParam("ids")));

        // The admission is saved after the list opened; the next two operations then pass.
        admitted();
        list.invokeOperation("updateclass");
        list.invokeOperation("importdata2");
        assertEquals(List.of("pbd_updateclass", "pbd_syncclass"), list.getShownForms().subList(1, 3).stream()
                .map(FormShowParameter::getFormId).collect(Collectors.toList()));
        // importdata2 passes the admitted platform as a one-item source list.
        assertEquals(List.of("3"), list.getShownForms().get(2).getCustomParam("source"));
        cls("NEW", 3, null, ZJ);
        list.closeShownForm(null);
        // Closing the shown form reloads the list. It now has four rows, counting NEW, which was
        // saved while the form was open.
        assertEquals(4, list.getListRows().size());
    }

    @Test
    void commentTemplate() {
        DynamicObject bound = cls("T3", 3, null, ZJ);
        DynamicObject other = cls("O3", 3, null, ZJ);
        DynamicObject upper = cls("UP", 2, null, ZJ);
        // A template limited to one class: alluse "0" and one class entry row holding the bound
        // class.
        DynamicObject own = BusinessDataServiceHelper.newDynamicObject("pmm_commenttemplate");
        own.set("enable", "1");
        own.set("alluse", "0");
        own.getDynamicObjectCollection("commtplclassentry").addNew().set("class", bound);
        DataStore.save(own);
        // An enabled template with alluse "1".
        DynamicObject all = Records.save("pmm_commenttemplate", "enable", "1", "alluse", "1");
        FormView list = new FormHost().openList("mdr_goodsclass");
        list.invokeOperation("viewcommenttemp");
        list.selectRows(upper.getPkValue());
        list.invokeOperation("viewcommenttemp");
        // No selection and a level-2 selection are both refused with tips, and no template form
        // opens.
        assertEquals(List.of("只能选择一行操作。", "仅有三级分类存在对应模板。"), list.getTips());

        list.selectRows(bound.getPkValue());
        list.invokeOperation("viewcommenttemp");
        list.selectRows(other.getPkValue());
        list.invokeOperation("viewcommenttemp");
        // The bound class opens its own template. The other class falls back to the alluse
        // template. Both open as bills keyed by the template's primary key.
        assertEquals(List.of(own.getPkValue(), all.getPkValue()), list.getShownForms().stream()
                .map(f -> ((BillShowParameter) f).getPkId()).collect(Collectors.toList()));
        assertEquals("pmm_commenttemplate", list.getShownForms().get(0).getFormId());

        all.set("enable", "0");
        DataStore.save(all);
        list.invokeOperation("viewcommenttemp");
        // With the alluse template disabled, the other class has no template left, giving the
        // third tip.
        assertEquals("未找到可用的评价模板。", list.getTips().get(2));
    }
}
