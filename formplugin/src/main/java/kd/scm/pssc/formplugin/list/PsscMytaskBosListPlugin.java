/*
 * Links the "tabap" tab bar to task status. setFilter maps the selected tab to one handlestatus
 * code (A to F) through getCustomFilter and adds it to the custom filters. PsscBosListPlugin
 * reloads the list whenever the tab changes. beforeBindData hides the toallocate tab for
 * pssc_mytask lists, and hides the whole tab bar when the list opens from botp_lookuptracker.
 * setFilter returns without a status filter when the query already carries a handlestatus
 * condition, and then hides the tab bar. It also returns early when the tracker passes an id-in
 * filter, and then selects "all".
 */
package kd.scm.pssc.formplugin.list;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.container.Tab;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;

/**
 * <p>
 * 我的任务
 * </p>
 */
public class PsscMytaskBosListPlugin extends PsscBosListPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        BillList billlist = this.getControl("billlistap");
        String entityId = billlist.getEntityId();
        if ("pssc_mytask".equals(entityId)) {
            // pssc_mytask lists never show toallocate, and getCustomFilter also treats that key as
            // pendprocess for this entity.
            this.getView().setVisible(false, "toallocate");
            // 3、查看botp跳转，则不显示tab页，显示所有的
            String parentFormId = this.getView().getFormShowParameter().getParentFormId();
            if ("botp_lookuptracker".equals(parentFormId)) {
                this.getView().setVisible(false, "tabap");
            }

        } else {
            this.getView().setVisible(true, "toallocate");
        }

    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);

    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // 设置是否在页面过滤

        String parentFormId = this.getView().getFormShowParameter().getParentFormId();
        List<QFilter> qFilters = e.getQFilters();
        // 1、从botp跳转
        if ("botp_lookuptracker".equals(parentFormId) && qFilters.toString().contains("id in")) {
            // 定死tab显示全部
            Tab tab = this.getView().getControl("tabap");
            // Returning here adds no status filter, so every id sent by the tracker can appear.
            tab.selectTab("all");
            return;
        }
        boolean fromMyTask = false;
        // Only the first setFilter call on a page stores "true" under isfrompage in the page
        // cache. Later calls keep whatever value is already there.
        if (getPageCache().get("isfrompage") == null) {
            getPageCache().put("isfrompage", "true");
        }
        // 2、从我的任务跳转
        // 判断是否包含处理状态，包含则表示从我的任务跳转
        for (QFilter filter : qFilters) {
            String property = filter.getProperty();
            if ("handlestatus".equals(property)) {
                fromMyTask = true;
                break;
            }
        }
        // 隐藏页签
        if (fromMyTask) {
            this.getView().setVisible(false, "tabap");
            return;
        } else {
            this.getView().setVisible(true, "tabap");
            if (getPageCache().get("isfrompage") == null) {
                getPageCache().put("isfrompage", "false");
            }
        }
        // 根据视图切换添加过滤条件
        QFilter qFilter = getCustomFilter();
        if (qFilter != null) {
            List<QFilter> customQFilters = e.getCustomQFilters();
            customQFilters.add(qFilter);
            return;
        }

    }

    /**
     * Reverses the mapping in getCustomFilter, turning a status code into a tab key; for example,
     * "D" gives "partorder". Any other code gives "all". A null status throws, as a string switch
     * does on null.
     */
    private String getTabByStatus(String status) {
        String tab = null;
        switch (status) {
            case "A":
                tab = "toallocate";
                break;
            case "B":
                tab = "pendprocess";
                break;

            case "C":
                tab = "source";
                break;
            case "D":
                tab = "partorder";
                break;

            case "E":
                tab = "ordered";
                break;

            case "F":
                tab = "terminated";
                break;
            default:
                tab = "all";
                break;
        }
        return tab;
    }

    private QFilter getCustomFilter() {
        QFilter qFilter = null;
        Tab tab = this.getView().getControl("tabap");
        String currentTab = tab.getCurrentTab();
        // With a null or empty current tab the key defaults to pendprocess, which filters
        // handlestatus = B.
        String tabKey = "pendprocess";

        if (currentTab != null && !currentTab.isEmpty()) {
            tabKey = currentTab;
        }

        BillList billlist = this.getControl("billlistap");
        String entityId = billlist.getEntityId();

        // The toallocate tab is hidden for pssc_mytask, so a toallocate key on that entity is
        // handled as pendprocess.
        if ("toallocate".equals(tabKey) && "pssc_mytask".equals(entityId)) {
            tabKey = "pendprocess";
        }

        switch (tabKey) {
            case "toallocate":
                qFilter = new QFilter("handlestatus", "=", "A");
                break;
            case "pendprocess":
                // 过滤待处理
                qFilter = new QFilter("handlestatus", "=", "B");
                break;

            case "source":
                qFilter = new QFilter("handlestatus", "=", "C");
                break;
            case "partorder":
                qFilter = new QFilter("handlestatus", "=", "D");
                break;

            case "ordered":
                qFilter = new QFilter("handlestatus", "=", "E");
                break;

            case "terminated":
                qFilter = new QFilter("handlestatus", "=", "F");
                break;
            // The all tab filters only pssc_mytask, where it removes status A rows. For other
            // entities, and for unknown keys, the method returns null and setFilter adds nothing.
            case "all":
                if ("pssc_mytask".equals(entityId)) {
                    qFilter = new QFilter("handlestatus", "!=", "A");
                }
                break;
            default:
                break;
        }
        return qFilter;
    }
}
