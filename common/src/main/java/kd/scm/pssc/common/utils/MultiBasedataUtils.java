/*
 * Replaces a multi-select base data field's rows with one row per given ID.
 */
package kd.scm.pssc.common.utils;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 多选基础资料工具类
 */
public class MultiBasedataUtils {

    /**
     * 用给定的ID替换单据上多选基础资料字段的值，每个ID一行
     * 
     * @param billObj 单据
     * @param ids 基础资料ID
     * @param field 多选基础资料字段
     */
    public static void setMultiBasedataForBillObj(DynamicObject billObj, Set<Long> ids, String field) {
        DynamicObjectCollection rows = billObj.getDynamicObjectCollection(field);
        // Existing values are dropped first, so an empty ID set leaves the field empty; each new
        // row refers to its base data through fbasedataid_id.
        rows.clear();
        for (Long id : ids) {
            rows.addNew().set("fbasedataid_id", id);
        }
    }
}
