// Small working replacement for the outside helper FetchPriceHelper, not the real one: reads the
// stand-in price table stub_price by org and material.
package kd.mpscmm.msbd.business.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class FetchPriceHelper {

    /** Answers {orgId: {"<pk>$$priceandtax": price}} for the rows that have a price. */
    public static Map<Long, Map<String, Object>> integrationFetchPrice(Map<Long, List<DynamicObject>> billMap,
            String entityKey, Map<String, Object> otherParam) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        for (Map.Entry<Long, List<DynamicObject>> org : billMap.entrySet()) {
            Map<String, Object> prices = new HashMap<>();
            for (DynamicObject row : org.getValue()) {
                QFilter filter = new QFilter("org", "=", org.getKey()).and("material", "=", row.getLong("material.id"));
                List<DynamicObject> found = Store.select("stub_price", filter.toArray());
                if (!found.isEmpty()) {
                    prices.put(row.getPkValue() + "$$priceandtax", found.get(0).getBigDecimal("price"));
                }
            }
            result.put(org.getKey(), prices);
        }
        return result;
    }
}
