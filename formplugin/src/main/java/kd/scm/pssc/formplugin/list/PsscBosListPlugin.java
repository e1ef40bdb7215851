/*
 * Makes list forms reload when a tab in the "tabap" container changes. registerListener subscribes
 * this plugin only when that control exists. tabSelected clears the "billlistap" selection before
 * refreshing, so rows picked under one tab do not stay selected under the next.
 */
package kd.scm.pssc.formplugin.list;

import java.util.EventObject;

import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * <p>
 * 动态基类列表插件
 * </p>
 */
abstract class PsscBosListPlugin extends AbstractListPlugin implements TabSelectListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = this.getView().getControl("tabap");
        if (tab != null) {
            tab.addTabSelectListener(this);
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        BillList billlistap = this.getView().getControl("billlistap");
        billlistap.clearSelection();
        // 页签切换后刷新列表数据
        billlistap.refreshData();
    }

}
