// Stand-in for the platform API, not the real platform: an open list. Before each load its
// plug-ins set the filters; its operations run on the selected rows ("refresh" reloads). The
// driver selects rows, clicks links, opens bills, filter-panel F7s, toolbar items and tree nodes.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.stub.Meta;

public class ListView extends FormView implements IListView, ITreeListView {

    private final TreeListModel treeModel;

    public ListView(FormShowParameter parameter, FormView parent) {
        super(parameter, parent);
        String tree = Meta.get("form." + parameter.getFormId() + ".tree");
        treeModel = tree == null ? null : new TreeListModel(tree);
    }

    @Override
    protected boolean runs(AbstractFormPlugin plugin) {
        return true;
    }

    @Override
    protected void start() {
        model = new FormDataModel(this, new DynamicObject(new DynamicObjectType(getBillFormId())));
        fire(plugin -> plugin.registerListener(new EventObject(this)));
        if (treeModel != null) {
            fireList(plugin -> {
                if (plugin instanceof AbstractTreeListPlugin) {
                    ((AbstractTreeListPlugin) plugin).initializeTree(new EventObject(this));
                }
            });
        }
        fire(plugin -> plugin.beforeBindData(new EventObject(this)));
        load();
    }

    private void fireList(Consumer<AbstractListPlugin> event) {
        fire(plugin -> {
            if (plugin instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) plugin);
            }
        });
    }

    public String getBillFormId() {
        return parameter.getFormId();
    }

    public BillList getBillList() {
        return getControl("billlistap");
    }

    @Override
    protected Control createControl(String key) {
        if ("billlistap".equals(key)) {
            return new BillList(key, this);
        }
        return "tabap".equals(key) ? new Tab(key) : super.createControl(key);
    }

    /** Loads the rows that the opening filters and the plug-ins' filters let through. */
    public void load() {
        List<QFilter> filters = new ArrayList<>();
        if (parameter instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) parameter).getListFilterParameter().getQFilters());
        }
        SetFilterEvent event = new SetFilterEvent(filters);
        fireList(plugin -> plugin.setFilter(event));
        List<QFilter> all = new ArrayList<>(event.getQFilters());
        all.addAll(event.getCustomQFilters());
        getBillList().setData(Arrays.asList(BusinessDataServiceHelper.load(getBillFormId(), "", all.toArray(new QFilter[0]))));
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return getBillList().getSelectedRows();
    }

    @Override
    protected ListSelectedRowCollection selection() {
        return getSelectedRows();
    }

    @Override
    protected OperationResult execute(AbstractOperate operate) {
        if ("refresh".equals(operate.getOperateKey())) {
            getBillList().refreshData();
            return new OperationResult();
        }
        return OperationServiceHelper.executeOperate(operate.getOperateKey(), getBillFormId(), getSelectedRows().getPrimaryKeyValues(),
                operate.getOption());
    }

    @Override
    public ITreeListView getTreeListView() {
        return this;
    }

    @Override
    public TreeListModel getTreeModel() {
        return treeModel;
    }

    public void select(Object... pks) {
        getSelectedRows().clear();
        for (Object pk : pks) {
            getSelectedRows().add(new ListSelectedRow(pk));
        }
        getBillList().setFocusRowPkId(pks.length == 0 ? null : pks[0]);
    }

    public void clickHyperLink(String fieldName, Object pk) {
        getBillList().setFocusRowPkId(pk);
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(fieldName));
        fireList(plugin -> plugin.billListHyperLinkClick(args));
    }

    public void showBill(Object pk) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(getBillFormId());
        bill.setPkId(pk);
        bill.setBillStatus(BillOperationStatus.EDIT);
        fireList(plugin -> plugin.beforeShowBill(new BeforeShowBillFormEvent(bill)));
        showForm(bill);
    }

    public List<QFilter> filterF7(String fieldName) {
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(fieldName);
        fireList(plugin -> plugin.filterContainerBeforeF7Select(event));
        return event.getQfilters();
    }

    public boolean clickItem(String itemKey) {
        BeforeItemClickEvent event = new BeforeItemClickEvent(itemKey);
        // Only beforeItemClick fires here; on the platform a click that is not cancelled goes on
        // to itemClick.
        fire(plugin -> plugin.beforeItemClick(event));
        return !event.isCancel();
    }

    public List<TreeNode> refreshNode(Object nodeId) {
        RefreshNodeEvent event = new RefreshNodeEvent(nodeId);
        fireList(plugin -> {
            if (plugin instanceof AbstractTreeListPlugin) {
                ((AbstractTreeListPlugin) plugin).refreshNode(event);
            }
        });
        return event.getChildNodes();
    }
}
