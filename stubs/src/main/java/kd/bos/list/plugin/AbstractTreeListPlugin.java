// Stand-in for the platform API, not the real platform: a tree list plug-in; by default a
// node loads its children from the tree entity, ordered by the query parameter "order".
package kd.bos.list.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.IListView;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {

    public TreeListModel getTreeModel() {
        return ((IListView) getView()).getTreeListView().getTreeModel();
    }

    public void initializeTree(EventObject e) {
    }

    public void refreshNode(RefreshNodeEvent e) {
        TreeListModel model = getTreeModel();
        QFilter parent = new QFilter("parent", "=", e.getNodeId());
        List<TreeNode> children = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(model.getGroupEntity(), "id", parent.toArray(),
                (String) model.getQueryParas().get("order"))) {
            children.add(new TreeNode(row.getString("id")));
        }
        e.setChildNodes(children);
    }
}
