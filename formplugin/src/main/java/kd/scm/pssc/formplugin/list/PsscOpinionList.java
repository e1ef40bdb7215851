/*
 * Controls the opinion tree list. Clicking the tblnew item is cancelled with a tip unless a
 * non-root node of the tree is selected. Each node refresh asks for nodes ordered by number,
 * ascending.
 */
package kd.scm.pssc.formplugin.list;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.list.TreeListModel;

public class PsscOpinionList extends AbstractTreeListPlugin {
    @Override
    public void initializeTree(EventObject e) {
        super.initializeTree(e);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        switch (key) {
            case "tblnew":
                // 判断是否选择处理意见类型，没有则不允许新增
                evt.setCancel(verifyCurrentNode());
                break;

            default:
                break;
        }
    }

    private boolean verifyCurrentNode() {
        IListView listView = (IListView) this.getView();
        ITreeListView treeListView = listView.getTreeListView();
        TreeNode rootNode = treeListView.getTreeModel().getRoot();
        // The cast assumes this tree model uses string node ids.
        String currentId = (String) treeListView.getTreeModel().getCurrentNodeId();
        // 未选择节点或选中根节点时不允许新建
        if (currentId == null || rootNode.getId().equals(currentId)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择处理意见类型再新增处理意见。", "PsscOpinionList_0",
                    "scm-pssc-formplugin", new Object[0]));
            return true;
        }
        return false;
    }

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        TreeListModel treeModel = (TreeListModel) this.getTreeModel();
        Map<String, Object> queryParas = treeModel.getQueryParas();
        // The sort order is put into the query parameters before super.refreshNode runs, so that
        // refresh can use it.
        queryParas.put("order", "number asc");
        super.refreshNode(e);
    }
}
