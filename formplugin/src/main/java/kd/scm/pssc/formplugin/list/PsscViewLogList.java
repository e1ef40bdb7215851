/*
 * Adds a side drawer that shows the pssc_log form for one selected list row. Before data binding
 * it sends the drawer configuration to the client, and the logquery operation later sends a
 * showSlideBill action carrying the selected row's primary key.
 */
package kd.scm.pssc.formplugin.list;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.scm.pssc.common.utils.ListSelectUtils;

public class PsscViewLogList extends AbstractListPlugin {
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // The drawer settings are sent each time the list binds data, ahead of any logquery click.
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        setSlideBill(proxy);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        switch (operateKey) {
            case "logquery":
                IFormView view = getView();
                Set<Long> idSet = ListSelectUtils.getListSelectPrimaryKeys(view);
                // More than one selected row shows a message and stops; zero or one row continues.
                if (idSet.size() > 1) {
                    getView().showMessage(
                            ResManager.loadKDString("请选择一条数据查看操作记录。", "PsscViewLogList_0", "scm-pssc-formplugin", new Object[0]));
                    return;
                }
                // The loop copies the only id when one row is selected; with none selected, billId
                // stays empty.
                String billId = "";
                for (Long id : idSet) {
                    billId = String.valueOf(id);
                }
                IClientViewProxy proxy = view.getService(IClientViewProxy.class);
                Map<String, Object> actionParam = new HashMap<>(8);
                actionParam.put("formId", "pssc_log");
                Map<String, Object> params = new HashMap<>();
                // pkId carries the id as a string, not a Long.
                params.put("pkId", billId);
                actionParam.put("params", params);
                // Adds a client action telling the view to open the pssc_log drawer with these
                // params.
                proxy.addAction("showSlideBill", actionParam);
                break;
            default:
                break;
        }
    }

    private void setSlideBill(IClientViewProxy proxy) {
        Map<String, Object> map = new HashMap<>(1);
        // 域内右侧抽屉统一配置
        map.put("direction", "right");
        // 请求的下级FormId标识
        map.put("formId", "pssc_log");
        // 视觉样式
        map.put("visualStyle", "newDesign");
        // 距离当前表格顶部的高度
        Map<String, Object> offset = new HashMap<>();
        // The 82-pixel top offset matches the height rule calc(100% - 82px), so the drawer fills
        // the space below the offset.
        offset.put("top", 82);
        map.put("offsetInAllDC", offset);
        // 设置抽屉自定义样式
        Map<String, Object> borderRadius = new HashMap<>();
        borderRadius.put("borderRadius", "2px");
        borderRadius.put("boxShadow", "0px 9px 24px 6px rgb(0 0 0 / 10%)");
        borderRadius.put("height", "calc(100% - 82px)");
        map.put("style", borderRadius);
        // Sends the whole configuration map as one setSlideBillFormId client action.
        proxy.addAction("setSlideBillFormId", map);
    }
}
