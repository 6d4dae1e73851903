// Stand-in of the host platform, written from the plug-ins' calls: an open form, list or report.
// It fires its plug-ins' events, keeps what the form shows (notifications, confirms, shown forms,
// visibility) for callers to read, and offers the user's acts (setValue, clickButton, itemClick, openF7,
// selectRows, ...).
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SearchClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.list.TreeListView;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormView implements IListView {
    /** An edit or dynamic form, a list (maybe a tree list), or a report. */
    public enum Kind { FORM, LIST, REPORT }

    /** The platform's standard buttons and toolbar items, with the operation a click runs. */
    private static final Map<String, String> BUTTON_OPERATIONS = Map.of("btnok", "returndata", "btnsave", "save", "btnsubmit", "submit", "btnclose", "close");
    private static final Map<String, String> ITEM_OPERATIONS = Map.of("tblnew", "new", "tbldel", "delete", "tblrefresh", "refresh");
    /** Operation keys of another operation type. */
    private static final Map<String, String> OPERATION_TYPES = Map.of("dodel", "delete");
    private static final AtomicLong PAGES = new AtomicLong();

    private final FormHost host;
    private final Kind kind;
    private final String pageId;
    private final String formId;
    private final String entityId;
    private final FormShowParameter parameter;
    private final FormView parentView;
    private final TreeListView treeListView;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String> successes = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> updatedKeys = new ArrayList<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final List<Shown> shown = new ArrayList<>();
    private final Map<String, FilterColumn> filterColumns = new LinkedHashMap<>();
    private final List<SortAndFilterEvent> reportColumns = new ArrayList<>();
    private FormModel model;
    private Object returnData;
    private boolean closed;
    private QFilter nodeFilter;
    private ListShowParameter lastF7;
    private AbstractReportListDataPlugin reportDataPlugin;
    private ReportQueryParam queryParam = new ReportQueryParam();

    FormView(FormHost host, Kind kind, String formId, FormShowParameter parameter, FormView parentView, boolean tree) {
        this.host = host;
        this.kind = kind;
        this.formId = formId;
        this.parameter = parameter;
        this.parentView = parentView;
        this.pageId = formId + "#" + PAGES.incrementAndGet();
        this.entityId = EntityMetadataCache.getEntityId(formId);
        this.treeListView = tree ? new TreeListView(this, entityId) : null;
        if (treeListView != null) {
            controls.put("treeview", treeListView.getTreeView());
        }
        if (kind == Kind.LIST) {
            BillList list = getControl("billlistap");
            list.setBillFormId(formId);
        }
    }

    // ----- opening (called by the host) -----

    void addPlugin(AbstractFormPlugin plugin) {
        FormHost.setField(plugin, AbstractFormPlugin.class, "view", this);
        if (plugin instanceof AbstractTreeListPlugin) {
            FormHost.setField(plugin, AbstractTreeListPlugin.class, "treeListView", treeListView);
        }
        plugins.add(plugin);
    }

    void setReportDataPlugin(AbstractReportListDataPlugin reportDataPlugin) {
        this.reportDataPlugin = reportDataPlugin;
    }

    /** Fires the opening events in the platform's order, on a new record (pk null) or a stored one. */
    void open(Object pk) {
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(this, parameter);
        each(AbstractFormPlugin.class, p -> p.preOpenForm(pre));
        MainEntityType type = kind != Kind.LIST && EntityMetadataCache.exists(entityId)
                ? EntityMetadataCache.getDataEntityType(entityId) : new MainEntityType(kind == Kind.LIST ? formId : entityId);
        DynamicObject data = pk == null ? new DynamicObject(type) : BusinessDataServiceHelper.loadSingle(pk, entityId);
        if (data == null) {
            throw new IllegalArgumentException("No " + entityId + " record " + pk);
        }
        model = new FormModel(type, data, plugins);
        EventObject e = new EventObject(this);
        each(AbstractFormPlugin.class, AbstractFormPlugin::initialize);
        each(AbstractFormPlugin.class, p -> p.registerListener(e));
        if (treeListView != null) {
            each(AbstractTreeListPlugin.class, p -> p.initializeTree(e));
            each(AbstractTreeListPlugin.class, AbstractTreeListPlugin::setCustomerParam);
        }
        if (pk == null) {
            each(AbstractFormPlugin.class, p -> p.afterCreateNewData(e));
        } else {
            each(AbstractBillPlugIn.class, p -> p.afterLoadData(e));
        }
        if (kind == Kind.REPORT) {
            initReport();
        }
        each(AbstractFormPlugin.class, p -> p.beforeBindData(e));
        if (treeListView != null) {
            each(AbstractTreeListPlugin.class, p -> p.initTreeToolbar(e));
            treeListView.refreshTreeView();
        }
        if (kind == Kind.LIST) {
            refreshList();
            preselect();
        }
        each(AbstractFormPlugin.class, p -> p.afterBindData(e));
        model.setDataChanged(false);
    }

    private void preselect() {
        Object[] pks = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getSelectedRows() : null;
        if (pks != null) {
            BillList list = billList();
            list.selectRows(Arrays.stream(pks).filter(pk -> list.indexOf(pk) >= 0).toArray());
        }
    }

    private void initReport() {
        FilterContainerInitEvent init = new FilterContainerInitEvent(this, filterColumns);
        each(AbstractReportFormPlugin.class, p -> FormHost.call(p, AbstractReportFormPlugin.class, "filterContainerInit",
                new Class<?>[]{FilterContainerInitEvent.class, ReportQueryParam.class}, init, queryParam));
        for (Object property : model.getDataEntityType().getProperties()) {
            String name = ((DynamicProperty) property).getName();
            if (!"id".equals(name)) {
                reportColumns.add(new SortAndFilterEvent(name));
            }
        }
        each(AbstractReportFormPlugin.class, p -> p.setSortAndFilter(reportColumns));
    }

    /** Calls the plug-ins of the type, in registration order. */
    public <T> void each(Class<T> type, Consumer<? super T> call) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            if (type.isInstance(plugin)) {
                call.accept(type.cast(plugin));
            }
        }
    }

    // ----- IFormView -----

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public FormModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormView getParentView() {
        return parentView;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return host.getView(pageId);
    }

    @Override
    public <T> T getService(Class<T> type) {
        if (type == IPageCache.class) {
            return type.cast(pageCache);
        }
        return type.isInstance(model) ? type.cast(model) : null;
    }

    /**
     * The control of the key, made on first request by the key's kind: a reference field gives a
     * BasedataEdit, a combo field a ComboEdit, an entry an EntryGrid, another field a Control,
     * "billlistap" a BillList, "reportlistap" a ReportList, "filtergrid" a FilterGrid, "toolbar..." and
     * "tb..." a Toolbar, "btn..." and "bar..." a Button; any other key gives null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        if (key == null) {
            return null;
        }
        Control control = controls.get(key);
        if (control == null) {
            control = newControl(key);
            if (control == null) {
                return null;
            }
            control.setView(this);
            controls.put(key, control);
        }
        return (T) control;
    }

    private Control newControl(String key) {
        switch (key) {
            case "billlistap":
                return new BillList(key);
            case "reportlistap":
                return new ReportList(key);
            case "filtergrid":
                return new FilterGrid(key);
            default:
                break;
        }
        if (key.startsWith("toolbar") || key.startsWith("tb")) {
            return new Toolbar(key);
        }
        DynamicProperty property = model == null ? null : model.findProperty(key);
        if (property instanceof DynamicComplexProperty
                || property instanceof DynamicCollectionProperty && !((DynamicCollectionProperty) property).isEntry()) {
            return new BasedataEdit(key);
        }
        if (property instanceof DynamicCollectionProperty) {
            return new EntryGrid(key);
        }
        if (key.startsWith("cmb") || "combo".equals(fieldSpec(EntityMetadataCache.getSchema().path("entities").path(entityId), key))) {
            return new ComboEdit(key);
        }
        if (property != null) {
            return new Control(key);
        }
        if (key.startsWith("btn") || key.startsWith("bar")) {
            Button button = new Button(key);
            button.setOperationKey(BUTTON_OPERATIONS.get(key));
            return button;
        }
        return null;
    }

    /** The field's type text in the schema ("combo", "text", "ref:..."), null when not there. */
    private static String fieldSpec(JsonNode entity, String key) {
        JsonNode spec = entity.path("fields").get(key);
        if (spec != null) {
            return spec.asText().replace("!", "");
        }
        for (JsonNode entry : entity.path("entries")) {
            String inner = fieldSpec(entry, key);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Override
    public OperationResult invokeOperation(String operationKey) {
        return invokeOperation(operationKey, OperateOption.create());
    }

    /**
     * Runs beforeDoOperation on every plug-in, then (unless cancelled) the operation, then
     * afterDoOperation. Returns the result, or null when a plug-in cancelled it.
     */
    @Override
    public OperationResult invokeOperation(String operationKey, OperateOption option) {
        FormOperate operate = new FormOperate(operationKey, entityId, option == null ? OperateOption.create() : option);
        ListSelectedRowCollection rows = operationRows();
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, rows);
        each(AbstractFormPlugin.class, p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = execute(operationKey, operate.getOption(), rows);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operationKey, result);
        each(AbstractFormPlugin.class, p -> p.afterDoOperation(after));
        return result;
    }

    private ListSelectedRowCollection operationRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        if (kind == Kind.LIST) {
            rows.addAll(getSelectedRows());
        } else if (!FormHost.isEmptyPk(model.getDataEntity().getPkValue())) {
            rows.add(new ListSelectedRow(model.getDataEntity().getPkValue()));
        }
        return rows;
    }

    /**
     * close and confirm close the form; refresh, returndata and new act on it; any other
     * operation goes to OperationServiceHelper: a form's record, or a list's selected records.
     */
    private OperationResult execute(String operationKey, OperateOption option, ListSelectedRowCollection rows) {
        String type = OPERATION_TYPES.getOrDefault(operationKey, operationKey);
        switch (type) {
            case "close":
            case "confirm":
                close();
                return new OperationResult();
            case "refresh":
                refresh();
                return new OperationResult();
            case "returndata":
                if (kind == Kind.LIST) {
                    ListSelectedRowCollection selected = new ListSelectedRowCollection();
                    selected.addAll(getSelectedRows());
                    returnDataToParent(selected);
                }
                close();
                return new OperationResult();
            case "new":
                if (kind == Kind.LIST) {
                    openBill(BillOperationStatus.ADDNEW, null);
                } else {
                    model.setDataEntity(new DynamicObject(model.getDataEntityType()));
                    bind(false);
                }
                return new OperationResult();
            default:
                break;
        }
        List<DynamicObject> records = new ArrayList<>();
        if (kind == Kind.LIST) {
            for (ListSelectedRow row : rows) {
                DynamicObject record = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), entityId);
                if (record != null) {
                    records.add(record);
                }
            }
        } else {
            records.add(model.getDataEntity());
        }
        OperationResult result = OperationServiceHelper.executeOperate(type, entityId, records.toArray(new DynamicObject[0]), option);
        if (kind == Kind.LIST) {
            refreshList();
        } else if (result.isSuccess() && List.of("save", "submit", "audit").contains(type)) {
            model.setDataChanged(false);
        }
        return result;
    }

    private void refresh() {
        if (kind == Kind.LIST) {
            refreshList();
        } else if (kind == Kind.REPORT) {
            if (reportDataPlugin != null) {
                queryReport(queryParam);
            }
        } else {
            Object pk = model.getDataEntity().getPkValue();
            DynamicObject stored = FormHost.isEmptyPk(pk) ? null : BusinessDataServiceHelper.loadSingle(pk, entityId);
            if (stored != null) {
                model.setDataEntity(stored);
                bind(true);
            }
        }
    }

    /** The events after the model got another record. */
    private void bind(boolean loaded) {
        EventObject e = new EventObject(this);
        if (loaded) {
            each(AbstractBillPlugIn.class, p -> p.afterLoadData(e));
        } else {
            each(AbstractFormPlugin.class, p -> p.afterCreateNewData(e));
        }
        each(AbstractFormPlugin.class, p -> p.beforeBindData(e));
        each(AbstractFormPlugin.class, p -> p.afterBindData(e));
        model.setDataChanged(false);
    }

    /** Keeps the form in the shown forms and opens it through the host when the schema knows it. */
    @Override
    public void showForm(FormShowParameter shownParameter) {
        if (shownParameter == null) {
            return;
        }
        shownParameter.setParentPageId(pageId);
        String target = shownParameter.getOpenStyle().getTargetKey();
        if (shownParameter.getOpenStyle().getShowType() == ShowType.InContainer && target != null && !controls.containsKey(target)) {
            Control container = new Control(target);
            container.setView(this);
            controls.put(target, container);
        }
        Shown s = new Shown(shownParameter);
        shown.add(s);
        s.view = host.show(shownParameter, this);
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    /** Closes the form; the opener's CloseCallBack plug-in gets closedCallBack with the returned data. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        host.closed(this);
        if (parentView != null) {
            parentView.childClosed(this);
        }
    }

    private void childClosed(FormView child) {
        for (Shown s : shown) {
            if (s.parameter == child.getFormShowParameter()) {
                s.closed = true;
            }
        }
        callBack(child.getFormShowParameter(), child.getReturnData());
    }

    private void callBack(FormShowParameter shownParameter, Object data) {
        CloseCallBack callBack = shownParameter.getCloseCallBack();
        if (callBack == null || callBack.getActionId() == null) {
            return;
        }
        ClosedCallBackEvent e = new ClosedCallBackEvent(this, callBack.getActionId(), data);
        if (callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(e);
        } else {
            each(AbstractFormPlugin.class, p -> p.closedCallBack(e));
        }
    }

    /**
     * The keys are only recorded for isEnabled in this stub, unlike the platform, which enables or
     * disables the controls on the page.
     */
    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    /**
     * The keys are only recorded for isVisible in this stub, unlike the platform, which shows or
     * hides the controls on the page.
     */
    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(key, show);
        }
    }

    /** Records "" (the whole form) among the updated keys. */
    @Override
    public void updateView() {
        updatedKeys.add("");
    }

    @Override
    public void updateView(String key) {
        updatedKeys.add(key);
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    /**
     * duration is ignored in this stub, which only records the message, unlike the platform, which
     * shows the tip for that long.
     */
    @Override
    public void showTipNotification(String message, Integer duration) {
        tips.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        errors.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        successes.add(message);
    }

    /**
     * duration is ignored in this stub, which only records the message, unlike the platform, which
     * shows the notice for that long.
     */
    @Override
    public void showSuccessNotification(String message, Integer duration) {
        successes.add(message);
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
    }

    /** Kept as one text: the message, a line break and the detail. */
    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        messages.add(detail == null ? message : message + "\n" + detail);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.add(new Confirm(message, options, listener));
    }

    /**
     * type is ignored in this stub, which keeps only the text, options and listener, unlike the
     * platform, which uses it for the kind of box shown.
     */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        confirms.add(new Confirm(message, options, listener));
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        confirms.add(new Confirm(detail == null ? message : message + "\n" + detail, options, listener));
    }

    // ----- IListView -----

    /** The list's selected rows; empty for a form. */
    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return kind == Kind.LIST ? billList().getSelectedRows() : new ListSelectedRowCollection();
    }

    @Override
    public TreeListView getTreeListView() {
        return treeListView;
    }

    private BillList billList() {
        return getControl("billlistap");
    }

    /** Loads the list's rows: its shown filters, the plug-ins' setFilter and the chosen tree node's filter. */
    public void refreshList() {
        List<QFilter> filters = new ArrayList<>();
        if (parameter instanceof ListShowParameter) {
            ListFilterParameter listFilter = ((ListShowParameter) parameter).getListFilterParameter();
            filters.addAll(listFilter.getQFilters());
            filters.add(listFilter.getFilter());
        }
        SetFilterEvent e = new SetFilterEvent(this);
        each(AbstractListPlugin.class, p -> p.setFilter(e));
        filters.addAll(e.getQFilters());
        filters.add(nodeFilter);
        filters.removeIf(Objects::isNull);
        billList().setRows(load(entityId, filters, e.getOrderBy()), filters);
    }

    /** The stored records of the entity that pass the filters, in the given order. */
    static List<DynamicObject> load(String entityId, List<QFilter> filters, String orderBy) {
        Set<Object> ids = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query(entityId, "id", filters.toArray(new QFilter[0]), orderBy)) {
            ids.add(row.get("id"));
        }
        List<DynamicObject> records = new ArrayList<>();
        for (Object id : ids) {
            records.add(BusinessDataServiceHelper.loadSingle(id, entityId));
        }
        return records;
    }

    // ----- the user's acts -----

    public Object getValue(String key) {
        return model.getValue(key);
    }

    public Object getValue(String key, int row) {
        return model.getValue(key, row);
    }

    public void setValue(String key, Object value) {
        model.setValue(key, value);
    }

    public void setValue(String key, Object value, int row) {
        model.setValue(key, value, row);
    }

    /**
     * Clicks the control: beforeClick to its click listeners (a cancel stops here), then click, then
     * the button's operation if it has one. Returns false when cancelled.
     */
    public boolean clickButton(String key) {
        Control control = getControl(key);
        if (control == null) {
            control = new Button(key);
            control.setView(this);
            controls.put(key, control);
        }
        BeforeClickEvent before = new BeforeClickEvent(control);
        List<ClickListener> listeners = new ArrayList<>(control.getClickListeners());
        listeners.forEach(l -> l.beforeClick(before));
        if (before.isCancel()) {
            return false;
        }
        EventObject click = new EventObject(control);
        listeners.forEach(l -> l.click(click));
        if (control instanceof Button && ((Button) control).getOperationKey() != null) {
            invokeOperation(((Button) control).getOperationKey());
        }
        return true;
    }

    /** Clicks an entry field's cell: the row becomes the entry's current row first. */
    public boolean clickButton(String key, int row) {
        DynamicCollectionProperty entry = model.entryOf(key);
        if (entry != null) {
            model.setEntryCurrentRowIndex(entry.getName(), row);
        }
        return clickButton(key);
    }

    /**
     * Clicks a toolbar item: beforeItemClick to the plug-ins and the toolbars' item listeners (a cancel
     * stops here), then itemClick to them, then the item's standard operation (tblnew, tbldel,
     * tblrefresh). Returns false when cancelled.
     */
    public boolean itemClick(String itemKey) {
        String operationKey = ITEM_OPERATIONS.get(itemKey);
        Set<ItemClickListener> listeners = new LinkedHashSet<>(plugins);
        for (Control control : new ArrayList<>(controls.values())) {
            if (control instanceof Toolbar) {
                listeners.addAll(((Toolbar) control).getItemClickListeners());
            }
        }
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey);
        listeners.forEach(l -> l.beforeItemClick(before));
        if (before.isCancel()) {
            return false;
        }
        ItemClickEvent click = new ItemClickEvent(this, itemKey);
        listeners.forEach(l -> l.itemClick(click));
        if (operationKey != null) {
            invokeOperation(operationKey);
        }
        return true;
    }

    public ListShowParameter openF7(String fieldKey) {
        return openF7(fieldKey, -1);
    }

    /**
     * Opens the picker of a reference field (on the entry row, or the current row when row is -1): a
     * form's plug-ins register their listeners anew, then its before-select listeners fill the picker's
     * parameter, which is returned and kept. The field's own QFilter and the listeners' custom filters
     * are in its list filters.
     */
    public ListShowParameter openF7(String fieldKey, int row) {
        Control control = getControl(fieldKey);
        if (!(control instanceof BasedataEdit)) {
            throw new IllegalArgumentException(fieldKey + " is not a reference field of " + formId);
        }
        BasedataEdit edit = (BasedataEdit) control;
        if (kind == Kind.FORM) {
            // The platform makes the plug-ins anew for each request, so registerListener runs again on
            // the data as it is now (the pickers' listeners are replaced, the others add themselves once).
            controls.values().stream().filter(BasedataEdit.class::isInstance).forEach(c -> ((BasedataEdit) c).getBeforeF7SelectListeners().clear());
            each(AbstractFormPlugin.class, p -> p.registerListener(new EventObject(this)));
        }
        DynamicProperty property = model.findProperty(fieldKey);
        DynamicCollectionProperty entry = model.entryOf(fieldKey);
        int rowIndex = 0;
        if (entry != null) {
            rowIndex = row < 0 ? model.getEntryCurrentRowIndex(entry.getName()) : row;
            model.setEntryCurrentRowIndex(entry.getName(), rowIndex);
        }
        boolean multi = property instanceof DynamicCollectionProperty;
        String baseEntity = multi ? ((DynamicCollectionProperty) property).getBaseEntityId() : ((DynamicComplexProperty) property).getBaseEntityId();
        ListShowParameter picker = ShowFormHelper.createShowListForm(baseEntity, multi);
        picker.setParentPageId(pageId);
        if (edit.getQFilter() != null) {
            picker.getListFilterParameter().getQFilters().add(edit.getQFilter());
        }
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, property, rowIndex, picker);
        for (BeforeF7SelectListener listener : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
            listener.beforeF7Select(e);
        }
        picker.getListFilterParameter().getQFilters().addAll(e.getCustomQFilters());
        lastF7 = picker;
        return picker;
    }

    /** The records a picker's parameter lets the user choose from. */
    public List<DynamicObject> pickerRows(ListShowParameter picker) {
        List<QFilter> filters = new ArrayList<>(picker.getListFilterParameter().getQFilters());
        filters.add(picker.getListFilterParameter().getFilter());
        filters.removeIf(Objects::isNull);
        return load(picker.getBillFormId(), filters, null);
    }

    /**
     * Answers the latest unanswered confirm box: confirmCallBack goes to its listener's plug-in, or to
     * every plug-in when it names none. OK is answered as MessageBoxResult.Yes.
     */
    public void answerConfirm(MessageBoxResult result) {
        for (int i = confirms.size() - 1; i >= 0; i--) {
            Confirm confirm = confirms.get(i);
            if (confirm.result == null) {
                confirm.result = result;
                MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, confirm.listener.getCallBackId(), result);
                if (confirm.listener.getPlugin() instanceof AbstractFormPlugin) {
                    ((AbstractFormPlugin) confirm.listener.getPlugin()).confirmCallBack(e);
                } else {
                    each(AbstractFormPlugin.class, p -> p.confirmCallBack(e));
                }
                return;
            }
        }
        throw new IllegalStateException(formId + " has no confirm box to answer");
    }

    /**
     * Closes the latest form this one showed that is still open, as the user does; the data is what it
     * returns (null keeps what its plug-ins returned). Its CloseCallBack plug-in gets closedCallBack.
     */
    public void closeShownForm(Object data) {
        for (int i = shown.size() - 1; i >= 0; i--) {
            Shown s = shown.get(i);
            if (s.closed) {
                continue;
            }
            if (s.view != null && !s.view.isClosed()) {
                if (data != null) {
                    s.view.returnDataToParent(data);
                }
                s.view.close();
            } else {
                s.closed = true;
                callBack(s.parameter, data);
            }
            return;
        }
        throw new IllegalStateException(formId + " shows no open form");
    }

    /** Selects the list rows of these primary keys (each must be shown). */
    public void selectRows(Object... pks) {
        billList().selectRows(pks);
    }

    /**
     * Opens a bill from the list: beforeShowBill to the list plug-ins (a cancel keeps it closed), then
     * the bill form is shown: the list's own, or the role edit form its custom parameter
     * formShowParm_RoleEditFormNum names. Returns its view, or null.
     */
    public FormView openBill(BillOperationStatus status, Object pk) {
        BillShowParameter bill = new BillShowParameter();
        Object roleEditForm = parameter.getCustomParam("formShowParm_RoleEditFormNum");
        bill.setFormId(roleEditForm == null ? formId : roleEditForm.toString());
        bill.setPkId(pk);
        bill.setBillStatus(status);
        bill.setStatus(status == BillOperationStatus.ADDNEW ? OperationStatus.ADDNEW
                : status == BillOperationStatus.VIEW ? OperationStatus.VIEW : OperationStatus.EDIT);
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(billList(), bill);
        each(AbstractListPlugin.class, p -> p.beforeShowBill(e));
        if (e.isCancel()) {
            return null;
        }
        showForm(bill);
        return shown.get(shown.size() - 1).view;
    }

    public void clickHyperLink(String fieldName, int rowIndex) {
        clickHyperLink(fieldName, rowIndex, 0);
    }

    /**
     * Clicks a link cell. In a report its link listeners hear it. In a list the row becomes current,
     * billListHyperLinkClick goes to the list plug-ins and, unless cancelled, the bill opens for edit;
     * the row's entry key is that of the entry row given, in the record's first entry.
     */
    public void clickHyperLink(String fieldName, int rowIndex, int entryRowIndex) {
        if (kind == Kind.REPORT) {
            ReportList grid = getControl("reportlistap");
            HyperLinkClickEvent e = new HyperLinkClickEvent(grid, fieldName, rowIndex);
            for (HyperLinkClickListener listener : new ArrayList<>(grid.getHyperClickListeners())) {
                listener.hyperLinkClick(e);
            }
            return;
        }
        BillList list = billList();
        DynamicObject record = list.getRows().get(rowIndex);
        ListSelectedRow row = new ListSelectedRow(record.getPkValue(), entryRowId(record, entryRowIndex));
        list.setCurrentRow(row);
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(list, fieldName, rowIndex, row));
        each(AbstractListPlugin.class, p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            openBill(BillOperationStatus.EDIT, record.getPkValue());
        }
    }

    private static Object entryRowId(DynamicObject record, int entryRowIndex) {
        for (Object property : record.getDataEntityType().getProperties()) {
            if (property instanceof DynamicCollectionProperty && ((DynamicCollectionProperty) property).isEntry()) {
                DynamicObjectCollection rows = record.getDynamicObjectCollection(((DynamicProperty) property).getName());
                return entryRowIndex >= 0 && entryRowIndex < rows.size() ? rows.get(entryRowIndex).getPkValue() : null;
            }
        }
        return null;
    }

    /** Searches in the list's filter panel: filterContainerSearchClick to the list plug-ins, then the rows reload. */
    public void filterSearch(Map<String, List<Map<String, List<Object>>>> filterValues) {
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(new SearchClickEvent(this, filterValues));
        each(AbstractListPlugin.class, p -> p.filterContainerSearchClick(args));
        refreshList();
    }

    public void treeNodeClick(String nodeId) {
        treeNodeClick(parentOf(nodeId), nodeId);
    }

    /**
     * Clicks a tree node: it becomes current and focused, treeNodeClick and buildTreeListFilter go to
     * the plug-ins, and the rows reload with the node's filter unless that was cancelled.
     */
    public void treeNodeClick(String parentId, String nodeId) {
        TreeListView tree = tree();
        tree.getTreeModel().setCurrentNodeId(nodeId);
        tree.getTreeView().getTreeState().setFocusNodeId(nodeId);
        TreeNodeEvent e = new TreeNodeEvent(tree.getTreeView(), parentId, nodeId);
        each(AbstractTreeListPlugin.class, p -> p.treeNodeClick(e));
        BuildTreeListFilterEvent build = new BuildTreeListFilterEvent(tree.getTreeView(), nodeId);
        each(AbstractTreeListPlugin.class, p -> p.buildTreeListFilter(build));
        nodeFilter = build.isCancel() ? null : tree.getTreeModel().nodeFilter(nodeId);
        refreshList();
    }

    /** Expands a tree node: expendTreeNode to the plug-ins, else its children load through refreshNode. */
    public TreeNode expandTreeNode(String nodeId) {
        TreeListView tree = tree();
        TreeNodeEvent e = new TreeNodeEvent(tree.getTreeView(), parentOf(nodeId), nodeId);
        each(AbstractTreeListPlugin.class, p -> p.expendTreeNode(e));
        TreeNode node = e.getExpandedNode() != null ? e.getExpandedNode() : tree.getTreeModel().refreshNode(nodeId);
        if (node != null) {
            node.setIsOpened(true);
        }
        return node;
    }

    /** Loads a node's children again through the plug-ins' refreshNode; null when the tree has no such node. */
    public TreeNode refreshTreeNode(String nodeId) {
        return tree().getTreeModel().refreshNode(nodeId);
    }

    /** Loads a node's children into the model's tree and the shown tree (TreeView.queryTreeNodeChildren). */
    public void queryTreeNodeChildren(String nodeId) {
        TreeListView tree = tree();
        List<TreeNode> children = tree.getTreeModel().loadChildren(nodeId);
        TreeNode root = tree.getTreeModel().getRoot();
        TreeNode inModel = root == null ? null : root.getTreeNode(nodeId, Integer.MAX_VALUE);
        if (inModel != null) {
            inModel.setChildren(children);
        }
        TreeNode inView = tree.getTreeView().findNode(nodeId);
        if (inView != null) {
            inView.setChildren(children);
        }
    }

    private String parentOf(String nodeId) {
        TreeNode root = tree().getTreeModel().getRoot();
        TreeNode node = root == null ? null : root.getTreeNode(nodeId, Integer.MAX_VALUE);
        return node == null || node.getParentid() == null ? "" : node.getParentid();
    }

    private TreeListView tree() {
        if (treeListView == null) {
            throw new IllegalStateException(formId + " is not a tree list");
        }
        return treeListView;
    }

    /** Queries the report with its filter panel's values: each column's defaults become an "in" item. */
    public List<DynamicObject> queryReport() {
        for (FilterColumn column : filterColumns.values()) {
            String propName = column.getFieldName() + ".id";
            boolean given = queryParam.getFilter().getFilterItems().stream().map(FilterItemInfo::getPropName).anyMatch(propName::equals);
            if (!column.getDefaultValues().isEmpty() && !given) {
                queryParam.getFilter().addFilterItem(propName, "in", new ArrayList<>(column.getDefaultValues()));
            }
        }
        return queryReport(queryParam);
    }

    /** Runs the report data plug-in's query; its rows (records of the report entity) fill the report grid. */
    public List<DynamicObject> queryReport(ReportQueryParam param) {
        if (reportDataPlugin == null) {
            throw new IllegalStateException(formId + " has no report data plug-in");
        }
        queryParam = param;
        DataSet dataSet;
        try {
            dataSet = reportDataPlugin.query(param, null);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
        List<DynamicObject> rows = new ArrayList<>();
        try (DataSet data = dataSet) {
            String[] columns = data.getRowMeta().getFieldNames();
            for (Row row : data) {
                DynamicObject record = new DynamicObject(model.getDataEntityType());
                for (String column : columns) {
                    record.set(column, row.get(column));
                }
                rows.add(record);
            }
        }
        ReportList grid = getControl("reportlistap");
        grid.getRows().clear();
        grid.getRows().addAll(rows);
        return rows;
    }

    // ----- what the form shows -----

    public Kind getKind() {
        return kind;
    }

    public String getFormId() {
        return formId;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public boolean isClosed() {
        return closed;
    }

    /** What the form returned with returnDataToParent. */
    public Object getReturnData() {
        return returnData;
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<String> getSuccesses() {
        return successes;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<Confirm> getConfirms() {
        return confirms;
    }

    /** The keys given to updateView ("" for the whole form). */
    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }

    /** False once setVisible(false) was called for the key. */
    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    /** False once setEnable(false) was called for the key. */
    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, Boolean.TRUE);
    }

    /** The parameters of every form this one showed, in order. */
    public List<FormShowParameter> getShownForms() {
        List<FormShowParameter> result = new ArrayList<>();
        shown.forEach(s -> result.add(s.parameter));
        return result;
    }

    /** The views opened for the shown forms, in order (forms the schema does not know have none). */
    public List<FormView> getChildViews() {
        List<FormView> result = new ArrayList<>();
        shown.stream().filter(s -> s.view != null).forEach(s -> result.add(s.view));
        return result;
    }

    /** The view of the latest shown form that has one, null when none. */
    public FormView getChildView() {
        List<FormView> children = getChildViews();
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    /** The list's rows (records of its entity). */
    public List<DynamicObject> getListRows() {
        return billList().getRows();
    }

    /** The parameter of the latest picker opened with openF7. */
    public ListShowParameter getLastF7() {
        return lastF7;
    }

    /** The report's filter panel columns by key. */
    public Map<String, FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    /** The report's columns with their sort and filter flags. */
    public List<SortAndFilterEvent> getReportColumns() {
        return reportColumns;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    /** A confirm box the form showed, with its answer once given. */
    public static class Confirm {
        private final String message;
        private final MessageBoxOptions options;
        private final ConfirmCallBackListener listener;
        private MessageBoxResult result;

        Confirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
            this.message = message;
            this.options = options;
            this.listener = listener;
        }

        public String getMessage() {
            return message;
        }

        public MessageBoxOptions getOptions() {
            return options;
        }

        public String getCallBackId() {
            return listener.getCallBackId();
        }

        /** The answer, null while unanswered. */
        public MessageBoxResult getResult() {
            return result;
        }
    }

    /** A form shown by this one, with its view when the host opened one. */
    private static class Shown {
        private final FormShowParameter parameter;
        private FormView view;
        private boolean closed;

        Shown(FormShowParameter parameter) {
            this.parameter = parameter;
        }
    }
}
