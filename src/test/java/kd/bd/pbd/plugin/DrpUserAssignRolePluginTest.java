/*
 * Checks the role-copy button on the DRP role assignment form. It covers the role filter in the
 * page cache, three refusals shown as tips, and a successful copy from one channel row to the
 * others that adds only the roles each row lacks.
 */
package kd.bd.pbd.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bd.pbd.Records;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormModel;
import kd.bos.mvc.FormView;

/** copy_perm adds the selected channel row's roles to the other rows; roles keep to the four apps. */
class DrpUserAssignRolePluginTest {
    private static void addRow(FormModel model, String... roles) {
        int row = model.createNewEntryRow("list_org");
        for (String role : roles) {
            // The org row is made current before each role row is created, so the role row lands
            // under that org row.
            model.setEntryCurrentRowIndex("list_org", row);
            model.setValue("role_identity", role, model.createNewEntryRow("list_role"));
        }
    }

    private static List<String> roles(FormView form, int row, String field) {
        List<String> ids = new ArrayList<>();
        for (DynamicObject role : form.getModel().getEntryRowEntity("list_org", row).getDynamicObjectCollection("list_role")) {
            ids.add(role.getString(field));
        }
        return ids;
    }

    @Test
    void copiesTheSelectedRowsRoles() {
        // Five apps are stored, but the filter keeps only roles of the listed ones, so R3, under
        // SCM1, does not pass.
        for (String app : new String[]{"bbc", "mdr", "dpa", "dbd", "scm"}) {
            Records.save("bos_devportal_bizapp", "id", app.toUpperCase() + "1", "number", app);
        }
        Records.save("perm_role", "id", "R1", "bizdomain", "MDR1");
        Records.save("perm_role", "id", "R2", "bizdomain", "DBD1");
        Records.save("perm_role", "id", "R3", "bizdomain", "SCM1");
        FormView form = new FormHost().openForm("perm_user_assignrole_drp");
        assertEquals(Set.of("R1", "R2"), DrpUserAssignBasePluginTest.passing(form, "CustomQFilter_RoleIds", "perm_role"));
        addRow(form.getModel(), "R1", "R2");
        addRow(form.getModel(), "R2");
        addRow(form.getModel());
        EntryGrid grid = form.getControl("list_org");

        form.itemClick("copy_perm");
        grid.selectRows(0, 1);
        form.itemClick("copy_perm");
        grid.selectRows(2);
        form.itemClick("copy_perm");
        // The three refusals in order: nothing selected, two rows selected, and a selected row
        // with no roles.
        assertEquals(List.of("请选择一条已授权渠道行角色复制！", "请选择一条已授权渠道进行角色复制！", "选中的渠道未授权，请选择已授权渠道！"), form.getTips());

        grid.selectRows(0);
        form.itemClick("copy_perm");
        assertEquals(List.of("角色复制成功！"), form.getMessages());
        assertEquals(List.of("R1", "R2"), roles(form, 0, "role_identity"));
        // Row 1 already had R2, so only R1 is appended after it; row 2 gets both roles and their
        // numbers.
        assertEquals(List.of("R2", "R1"), roles(form, 1, "role_identity"));
        assertEquals(List.of("R1", "R2"), roles(form, 2, "role_identity"));
        assertEquals(List.of("R1", "R2"), roles(form, 2, "role_number"));
    }
}
