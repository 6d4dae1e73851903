// Stand-in of the host platform, written from the plug-ins' calls: the host.
// It opens forms, lists and reports by id, creates the plug-ins the schema registers on them and fires
// their events (through FormView), keeps the open views by page id, and runs the import plug-ins on a row.
package kd.bos.mvc;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;

public class FormHost {
    private final Map<String, FormView> views = new LinkedHashMap<>();

    /** Opens the edit or dynamic form on a new record. */
    public FormView openForm(String formId) {
        return openForm(formId, null, null, null);
    }

    /** Opens the edit form on the stored record (a new one when pk is null). */
    public FormView openForm(String formId, Object pk) {
        return openForm(formId, pk, null, null);
    }

    /**
     * Opens the form with these custom params; with an opener it opens as shown by that form, so it
     * is the parent view and closing it calls the opener back.
     */
    public FormView openForm(String formId, Object pk, Map<String, Object> customParams, FormView opener) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        parameter.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        parameter.setBillStatus(pk == null ? BillOperationStatus.ADDNEW : BillOperationStatus.EDIT);
        parameter.setCustomParams(customParams);
        if (opener == null) {
            return open(FormView.Kind.FORM, formId, parameter, null, pk);
        }
        opener.showForm(parameter);
        FormView child = opener.getChildView();
        if (child == null || child.getFormShowParameter() != parameter) {
            throw new IllegalArgumentException("Cannot open " + formId + " " + pk);
        }
        return child;
    }

    public FormView openList(String formId) {
        return openList(formId, null);
    }

    /** Opens the list (a tree list when the schema says "tree") of the form's entity. */
    public FormView openList(String formId, Map<String, Object> customParams) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setBillFormId(formId);
        parameter.setCustomParams(customParams);
        return open(FormView.Kind.LIST, formId, parameter, null, null);
    }

    /** Opens the report form; FormView.queryReport runs its data plug-in. */
    public FormView openReport(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(FormView.Kind.REPORT, formId, parameter, null, null);
    }

    /** The open view of the page id, null when none. */
    public FormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }

    void closed(FormView view) {
        views.remove(view.getPageId());
    }

    /**
     * Opens what a form shows, when the schema knows the form (or its entity): a list for a
     * ListShowParameter, else the form on its BillShowParameter's record. Null when unknown or when
     * the record is not stored.
     */
    FormView show(FormShowParameter parameter, FormView opener) {
        if (parameter instanceof ListShowParameter) {
            ListShowParameter list = (ListShowParameter) parameter;
            if (list.getBillFormId() == null) {
                list.setBillFormId(list.getFormId());
            }
            return known(list.getBillFormId()) ? open(FormView.Kind.LIST, list.getBillFormId(), parameter, opener, null) : null;
        }
        String formId = parameter.getFormId();
        if (formId == null || !known(formId)) {
            return null;
        }
        JsonNode form = EntityMetadataCache.getForm(formId);
        FormView.Kind kind = form != null && form.hasNonNull("report") ? FormView.Kind.REPORT : FormView.Kind.FORM;
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (isEmptyPk(pk)) {
            pk = null;
        } else if (BusinessDataServiceHelper.loadSingle(pk, EntityMetadataCache.getEntityId(formId)) == null) {
            return null;
        }
        return open(kind, formId, parameter, opener, pk);
    }

    private static boolean known(String formId) {
        return EntityMetadataCache.getForm(formId) != null || EntityMetadataCache.exists(EntityMetadataCache.getEntityId(formId));
    }

    private FormView open(FormView.Kind kind, String formId, FormShowParameter parameter, FormView opener, Object pk) {
        JsonNode form = EntityMetadataCache.getForm(formId);
        boolean tree = kind == FormView.Kind.LIST && form != null && form.path("tree").asBoolean();
        FormView view = new FormView(this, kind, formId, parameter, opener, tree);
        views.put(view.getPageId(), view);
        if (form != null) {
            for (JsonNode className : form.path(kind == FormView.Kind.LIST ? "list" : "form")) {
                view.addPlugin((AbstractFormPlugin) create(className.asText()));
            }
            if (kind == FormView.Kind.REPORT && form.hasNonNull("report")) {
                view.setReportDataPlugin((AbstractReportListDataPlugin) create(form.get("report").asText()));
            }
        }
        view.open(pk);
        return view;
    }

    /**
     * Runs the form's import plug-ins on one row (field -> value; a reference as a map with "id" or
     * "number"). An accepted row is stored as a record of the form's entity.
     */
    public ImportResult importRow(String formId, Map<String, Object> row) {
        List<ImportLogger.ImportLog> logs = new ArrayList<>();
        JsonNode form = EntityMetadataCache.getForm(formId);
        boolean accepted = true;
        if (form != null) {
            for (JsonNode className : form.path("import")) {
                IImportPlugin plugin = (IImportPlugin) create(className.asText());
                if (!plugin.beforeImportData(row, new HashMap<>(), logs)) {
                    accepted = false;
                    break;
                }
            }
        }
        List<String> lines = new ArrayList<>();
        logs.forEach(log -> lines.add(log.getMessage()));
        return new ImportResult(accepted, lines, accepted ? store(EntityMetadataCache.getEntityId(formId), row) : null);
    }

    private static Object store(String entityId, Map<String, Object> row) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
        DynamicObject record = new DynamicObject(type);
        for (Map.Entry<String, Object> field : row.entrySet()) {
            DynamicProperty property = type.getProperty(field.getKey());
            Object value = field.getValue();
            if (property == null) {
                continue;
            }
            if (value instanceof Map) {
                Map<?, ?> ref = (Map<?, ?>) value;
                value = ref.get("id");
                if (value == null && ref.get("number") != null && property instanceof DynamicComplexProperty) {
                    DynamicObject found = QueryServiceHelper.queryOne(((DynamicComplexProperty) property).getBaseEntityId(), "id",
                            new QFilter[]{new QFilter("number", "=", ref.get("number"))});
                    value = found == null ? null : found.get("id");
                }
            }
            record.set(field.getKey(), value);
        }
        return DataStore.save(record);
    }

    /** The outcome of importing one row. */
    public static class ImportResult {
        private final boolean accepted;
        private final List<String> logs;
        private final Object pkValue;

        ImportResult(boolean accepted, List<String> logs, Object pkValue) {
            this.accepted = accepted;
            this.logs = logs;
            this.pkValue = pkValue;
        }

        public boolean isAccepted() {
            return accepted;
        }

        /** The plug-ins' log lines. */
        public List<String> getLogs() {
            return logs;
        }

        /** The stored record's primary key, null when rejected. */
        public Object getPkValue() {
            return pkValue;
        }
    }

    static boolean isEmptyPk(Object pk) {
        return pk == null || "".equals(pk.toString().trim()) || pk instanceof Number && ((Number) pk).longValue() == 0L;
    }

    static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create plug-in " + className, e);
        }
    }

    /** Sets a (non-public) field the platform fills in before callbacks run. */
    static void setField(Object target, Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a protected callback; the plug-in's override runs. */
    static void call(Object target, Class<?> owner, String name, Class<?>[] types, Object... args) {
        try {
            Method method = owner.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
