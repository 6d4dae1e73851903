// Stand-in of the host platform, written from the plug-ins' calls: the shortest run of the host.
// It stores a few records, opens a registered form on one, acts once and prints what the form shows.
package kd.bos.mvc;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;

public class Start {
    public static void main(String[] args) {
        Object category = save("bd_materialgroup", "number", "G01", "name", "Steel", "enable", "1");
        Object material = save("bd_material", "number", "M01", "name", "Bolt");
        Object bill = save("bd_centralpurchaselist", "name", "Central list", "classtype", "2", "type", "1", "category", category);

        // bd_centralpurchaselist's edit form runs CentralPurChaseEditPlugin (on CategoryNormalEditPlugin).
        FormView form = new FormHost().openForm("bd_centralpurchaselist", bill);
        System.out.println("Opened " + form.getFormId() + " with " + form.getPlugins().size() + " plug-in(s); category = "
                + name(form.getValue("category")) + ", material = " + name(form.getValue("material"))
                + ", panel advconap visible = " + form.isVisible("advconap"));

        form.setValue("material", material);
        System.out.println("After choosing material Bolt: category = " + name(form.getValue("category"))
                + ", material = " + name(form.getValue("material")));
    }

    private static Object save(String entity, Object... keyValues) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            record.set((String) keyValues[i], keyValues[i + 1]);
        }
        return DataStore.save(record);
    }

    private static String name(Object reference) {
        return reference == null ? "(empty)" : ((DynamicObject) reference).getString("name");
    }
}
