/*
 * Limits the "billlistap" list to rows whose handleuser is the current user. The limit is skipped
 * when the parent form is botp_lookuptracker and the incoming filters already hold an "id in"
 * condition, so the ids passed in by that form all stay visible. getGroupFilter builds a
 * purchase-group filter from the bd_operatorgroup records tied to a user.
 */
package kd.scm.pssc.formplugin.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PsscListFilterList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();

        // 当前列表
        BillList list = getView().getControl("billlistap");
        list.getEntityType().getName();
        // 0、从botp跳转时
        boolean isFilterExtFilter = true;
        String parentFormId = getView().getFormShowParameter().getParentFormId();
        // The check works on the filters' text: the parent id alone is not enough, and the
        // rendered filter list must also contain "id in". Otherwise the user filter is still
        // added.
        if ("botp_lookuptracker".equals(parentFormId) && qFilters.toString().contains("id in")) {
            isFilterExtFilter = false;
        }
        // 如果是从botp查询，不添加过滤条件
        if (isFilterExtFilter) {
            // 1、任务池
            // 添加个人过滤条件
            QFilter qFilter = getQFilter();
            qFilters.add(qFilter);
        }

    }

    private QFilter getQFilter() {
        // The user id comes from the request context, so each user sees only the tasks where they
        // are handleuser.
        long currUserId = RequestContext.get().getCurrUserId();
        // 1、用户为接单人，则可拥有
        QFilter qfilter = new QFilter("handleuser", "=", currUserId);
        return qfilter;
    }

    private QFilter getGroupFilter(long currUserId) {
        // 采购组（启用，未失效，采购员=当前用户）
        // 当前用户所在的采购组
        QFilter filter = new QFilter("entryentity.operator", "=", RequestContext.get().getCurrUserId());
        filter.and("enable", "=", "1");
        filter.and("entryentity.invalid", "=", "0");
        // 采购员=当前人员
        filter.and("entryentity.operator", "=", currUserId);

        // Queries enabled bd_operatorgroup records whose entry rows are not invalid and whose
        // entry operator matches both the request's current user and currUserId. The ids found are
        // then used to build a purgroup "in" filter. If no group matches, that id list is empty.
        DynamicObjectCollection operatorGroups =
                QueryServiceHelper.query("bd_operatorgroup", "id", filter.toArray());
        ArrayList<Long> groupIdList = new ArrayList<>();
        for (DynamicObject operatorgroup : operatorGroups) {
            groupIdList.add(operatorgroup.getLong("id"));
        }
        QFilter groupFilter = new QFilter("purgroup", "in", groupIdList);
        return groupFilter;
    }
}
