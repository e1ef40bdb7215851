/*
 * Reads the primary keys of a list view's selected rows as longs.
 */
package kd.scm.pssc.common.utils;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.form.IFormView;
import kd.bos.list.IListView;

/**
 * 列表选择工具类
 */
public class ListSelectUtils {

    /**
     * 列表选中行的主键
     */
    public static Set<Long> getListSelectPrimaryKeys(IFormView view) {
        // LinkedHashSet keeps selection order and collapses repeated keys, such as several
        // selected entry rows of one bill.
        Set<Long> ids = new LinkedHashSet<>();
        // The view must be a list view or the cast throws ClassCastException; keys are parsed from
        // their text form.
        for (Object pk : ((IListView) view).getSelectedRows().getPrimaryKeyValues()) {
            ids.add(Long.parseLong(String.valueOf(pk)));
        }
        return ids;
    }
}
