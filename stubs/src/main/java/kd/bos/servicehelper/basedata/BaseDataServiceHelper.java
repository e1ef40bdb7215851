// Stand-in for the platform API, not the real platform: company accounting (stand-in table
// stub_accounting) and exchange rates (stand-in table stub_exrate).
package kd.bos.servicehelper.basedata;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class BaseDataServiceHelper {

    public static Map<String, Long> getBaseAccountingInfo(Long companyId) {
        Map<String, Long> info = new HashMap<>();
        List<DynamicObject> rows = Store.select("stub_accounting", new QFilter("company", "=", companyId).toArray());
        if (!rows.isEmpty()) {
            info.put("exchangeRateTableID", rows.get(0).getLong("exratetable"));
        }
        return info;
    }

    public static Map<String, Object> getExchangeRateMap(long currency, long loccurr, long rateTableId, Date date) {
        Map<String, Object> rate = new HashMap<>();
        // Ignores the date and takes the first stored rate for the pair; the platform picks the
        // rate valid on that date.
        QFilter filter = new QFilter("exratetable", "=", rateTableId).and("currency", "=", currency).and("loccurr", "=", loccurr);
        List<DynamicObject> rows = Store.select("stub_exrate", filter.toArray());
        if (!rows.isEmpty()) {
            rate.put("exchangeRate", rows.get(0).getBigDecimal("exrate"));
            rate.put("quoteType", rows.get(0).getBoolean("quotetype"));
        }
        return rate;
    }
}
