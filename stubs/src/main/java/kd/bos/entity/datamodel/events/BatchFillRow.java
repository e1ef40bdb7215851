// Stand-in for the platform API, not the real platform: one row a batch fill may reach.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BatchFillRow {

    private final IDataEntityProperty selProp;
    private final int row;
    private final Object value;

    public BatchFillRow(IDataEntityProperty selProp, int row, Object value) {
        this.selProp = selProp;
        this.row = row;
        this.value = value;
    }

    public IDataEntityProperty getSelProp() {
        return selProp;
    }

    public int getRow() {
        return row;
    }

    public Object getValue() {
        return value;
    }
}
