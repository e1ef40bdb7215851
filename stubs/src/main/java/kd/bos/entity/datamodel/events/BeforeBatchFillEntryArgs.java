// Stand-in for the platform API, not the real platform: before a column is filled down an
// entry; the predicate says which rows it reaches.
package kd.bos.entity.datamodel.events;

import java.util.function.Predicate;

public class BeforeBatchFillEntryArgs {

    private Predicate<BatchFillRow> predicate = row -> true;

    public Predicate<BatchFillRow> getPredicate() {
        return predicate;
    }

    public void setPredicate(Predicate<BatchFillRow> predicate) {
        this.predicate = predicate;
    }
}
