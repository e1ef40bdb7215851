/*
 * Looks up the bill type whose number equals a form ID and uses it to narrow a bill type query
 * filter.
 */
package kd.scm.pssc.business.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 需求申请单工具类
 */
public class ReqApplyBillHelper {

    /**
     * 编码与表单标识相同的单据类型ID，没有时为0
     */
    public static long getReqBillType(String formId) {
        DynamicObjectCollection billTypes = QueryServiceHelper.query("bos_billtype", "id",
                new QFilter("number", "=", formId).toArray());
        // Only the first match is used when several rows share the number; 0 marks "not found",
        // which addBillTypeFilter relies on to choose its branch.
        return billTypes.isEmpty() ? 0L : billTypes.get(0).getLong("id");
    }

    /**
     * 单据类型过滤：限定为表单对应的单据类型，未确定时排除两种特殊单据类型
     */
    public static void addBillTypeFilter(String formId, List<QFilter> qfilters) {
        long reqBillType = getReqBillType(formId);
        if (reqBillType != 0L) {
            qfilters.add(new QFilter("id", "=", reqBillType));
        } else {
            // These two fixed IDs are excluded whenever no bill type matches the form ID.
            qfilters.add(new QFilter("id", "not in", new Long[] {1868906308766414848L, 1868906708617803776L}));
        }
    }
}
