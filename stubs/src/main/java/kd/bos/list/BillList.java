// Stand-in for the platform API, not the real platform: the grid of a list: its rows,
// selection and focused row.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;
import kd.bos.stub.Meta;

public class BillList extends Control {

    private final ListView view;
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private Object focusRowPkId;
    private List<DynamicObject> data = new ArrayList<>();

    public BillList(String key, ListView view) {
        super(key);
        this.view = view;
    }

    public String getEntityId() {
        return view.getBillFormId();
    }

    public MainEntityType getEntityType() {
        return Meta.type(getEntityId());
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void clearSelection() {
        selectedRows.clear();
    }

    public void refreshData() {
        view.load();
    }

    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    public void setFocusRowPkId(Object focusRowPkId) {
        this.focusRowPkId = focusRowPkId;
    }

    public List<DynamicObject> getData() {
        return data;
    }

    public void setData(List<DynamicObject> data) {
        this.data = data;
    }
}
