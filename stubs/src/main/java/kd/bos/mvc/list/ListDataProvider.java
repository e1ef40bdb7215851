// Stand-in for the platform API, not the real platform: pages the records of a list entity.
package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ListDataProvider {

    private String entityId;

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        // Loads every record, ignoring the list filters and sort order the platform's provider
        // applies.
        DynamicObject[] records = BusinessDataServiceHelper.load(entityId, "", null);
        DynamicObjectCollection rows = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entityId));
        for (int i = start; i < Math.min(records.length, start + limit); i++) {
            rows.add(records[i]);
        }
        return rows;
    }
}
