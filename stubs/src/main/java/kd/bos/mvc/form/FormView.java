// Stand-in for the platform API, not the real platform: an open form with its registered
// plug-ins, data model, controls and page cache. It records what it shows (notifications,
// client actions, questions, child forms) for the driver to read, and runs operations the way
// the platform does: beforeDoOperation (cancel stops it), the operation, afterDoOperation.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BatchFillRow;
import kd.bos.entity.datamodel.events.BeforeBatchFillEntryArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.botp.Push;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.stub.Host;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;

public class FormView implements IFormView, IClientViewProxy {

    private static final Map<String, FormView> PAGES = new HashMap<>();

    protected final FormShowParameter parameter;
    /**
     * Ids count up as page-1, page-2 in opening order; the platform gives each page a generated
     * unique id.
     */
    private final String pageId = "page-" + (PAGES.size() + 1);
    private final FormView parent;
    private final List<AbstractFormPlugin> plugins;
    protected FormDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<Object[]> clientActions = new ArrayList<>();
    private final List<Object[]> confirms = new ArrayList<>();
    private final List<FormView> children = new ArrayList<>();
    private AbstractOperate lastOperate;
    private OperationResult lastResult;

    protected FormView(FormShowParameter parameter, FormView parent) {
        this.parameter = parameter;
        this.parent = parent;
        PAGES.put(pageId, this);
        plugins = new ArrayList<>();
        for (AbstractFormPlugin plugin : Host.<AbstractFormPlugin>newInstances(Meta.list("form." + parameter.getFormId() + ".plugins"))) {
            if (runs(plugin)) {
                plugin.setView(this);
                plugins.add(plugin);
            }
        }
    }

    /** List plug-ins run on the list, not on the bill form of the same id. */
    protected boolean runs(AbstractFormPlugin plugin) {
        return !(plugin instanceof AbstractListPlugin);
    }

    /** Opens a form (a list for a ListShowParameter) with its plug-ins. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        FormView view = parameter instanceof ListShowParameter ? new ListView(parameter, parent) : new FormView(parameter, parent);
        view.start();
        return view;
    }

    protected void start() {
        // Only registerListener, afterCreateNewData and beforeBindData fire here, and
        // afterCreateNewData fires even for a bill loaded by pkId; the platform sends a loaded
        // bill afterLoadData instead and also raises events such as afterBindData.
        model = new FormDataModel(this, newData());
        fire(plugin -> plugin.registerListener(new EventObject(this)));
        fire(plugin -> plugin.afterCreateNewData(new EventObject(this)));
        fire(plugin -> plugin.beforeBindData(new EventObject(this)));
    }

    private DynamicObject newData() {
        MainEntityType type = Meta.type(parameter.getFormId());
        if (type == null) {
            return new DynamicObject(new DynamicObjectType(parameter.getFormId()));
        }
        Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject record = pkId == null ? null : Store.load(parameter.getFormId(), DynamicObject.toLong(pkId));
        return record != null ? record : new DynamicObject(type);
    }

    public void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : plugins) {
            event.accept(plugin);
        }
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return parameter.getFormId();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        // Any key that is not a reference field gives null in this stub, while the platform
        // returns whatever control of that key the form's layout holds.
        return (T) controls.computeIfAbsent(key, this::createControl);
    }

    /** A reference field of the form, or of one of its entries, has an editor. */
    protected Control createControl(String key) {
        DynamicObjectType type = model.getDataEntity().getDataEntityType();
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            DynamicProperty field = property.getKind() == DynamicProperty.Kind.ENTRY ? property.getItemType().getProperty(key)
                    : key.equals(property.getName()) ? property : null;
            if (field != null && field.getKind() == DynamicProperty.Kind.REF) {
                return new BasedataEdit(key, field);
            }
        }
        return null;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }
        };
    }

    @Override
    public <T> T getService(Class<T> type) {
        return type.isInstance(this) ? type.cast(this) : null;
    }

    @Override
    public void addAction(String name, Object param) {
        clientActions.add(new Object[] {name, param});
    }

    @Override
    public void setVisible(Boolean isVisible, String... keys) {
        for (String key : keys) {
            visible.put(key, isVisible);
        }
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add("success:" + message);
    }

    @Override
    public void showSuccessNotification(String message, int duration) {
        // The duration is ignored; the platform keeps the notification up for that long.
        showSuccessNotification(message);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add("error:" + message);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip:" + message);
    }

    @Override
    public void showMessage(String message) {
        notifications.add("message:" + message);
    }

    @Override
    public void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        // The question is only recorded and no listener is called until the driver answers; the
        // platform shows a dialog and calls the listener back with the user's choice.
        confirms.add(new Object[] {title, message, listener});
    }

    @Override
    public void showForm(FormShowParameter child) {
        child.setParentPageId(pageId);
        child.setParentFormId(parameter.getFormId());
        // The child opens and runs its plug-ins before this returns; on the platform it opens
        // later, once the client acts on the request.
        children.add(open(child, this));
    }

    @Override
    public IFormView getView(String id) {
        return PAGES.get(id);
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public void sendFormAction(IFormView view) {
        addAction("sendFormAction", view.getPageId());
    }

    @Override
    public void updateView(String key) {
        addAction("updateView", key);
    }

    @Override
    public void close() {
        // Only records a close action: the view stays open, usable and reachable through getView,
        // whereas the platform closes the page.
        addAction("close", pageId);
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        AbstractOperate operate = "push".equals(operateKey) ? new Push(operateKey) : new AbstractOperate(operateKey);
        lastOperate = operate;
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selection());
        fire(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = execute(operate);
        lastResult = result;
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        fire(plugin -> plugin.afterDoOperation(after));
        return result;
    }

    protected ListSelectedRowCollection selection() {
        return new ListSelectedRowCollection();
    }

    /** A form's own operation changes no data. */
    protected OperationResult execute(AbstractOperate operate) {
        return new OperationResult();
    }

    /** The driver answers the last question; an OK to an operation runs its afterDoOperation again. */
    public void answerConfirm(boolean ok) {
        Object listener = ((ConfirmCallBackListener) confirms.get(confirms.size() - 1)[2]).getListener();
        if (ok && listener instanceof AbstractOperate) {
            ((AbstractOperate) listener).getOption().setVariableValue("sourcename", "MessageCallBackType");
            AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(listener, lastResult);
            fire(plugin -> plugin.afterDoOperation(after));
        }
    }

    /** The user fills a column down the entry: only the rows the plug-ins' predicate lets through. */
    public void batchFill(String key, Object value) {
        String entry = model.entryOf(key);
        IDataEntityProperty property = model.property(model.getEntryEntity(entry).getDynamicObjectType(), key);
        Object fill = model.recordOf(property, value);
        BeforeBatchFillEntryArgs args = new BeforeBatchFillEntryArgs();
        fire(plugin -> plugin.beforeBatchFillEntry(args));
        for (int row = 0; row < model.getEntryEntity(entry).size(); row++) {
            if (args.getPredicate().test(new BatchFillRow(property, row, fill))) {
                model.setValue(key, fill, row);
            }
        }
    }

    /** The user opens a reference field's F7: the list it would show, or null when cancelled. */
    public ListShowParameter clickF7(String key, int row, String sourceMethod) {
        BasedataEdit edit = getControl(key);
        ListShowParameter list = new ListShowParameter();
        list.setFormId(edit.getProperty().getRefEntity());
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit.getProperty(), row, list, sourceMethod);
        for (BeforeF7SelectListener listener : edit.getListeners()) {
            listener.beforeF7Select(event);
        }
        return event.isCancel() ? null : list;
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    public AbstractOperate getLastOperate() {
        return lastOperate;
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<Object[]> getClientActions() {
        return clientActions;
    }

    public List<Object[]> getConfirms() {
        return confirms;
    }

    public List<FormView> getChildren() {
        return children;
    }
}
