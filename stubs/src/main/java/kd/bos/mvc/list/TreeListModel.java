// Stand-in for the platform API, not the real platform: the tree of a tree list: its root,
// current node and query parameters.
package kd.bos.mvc.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;

public class TreeListModel {

    private final String groupEntity;
    private final TreeNode root;
    private final Map<String, Object> queryParas = new HashMap<>();
    private Object currentNodeId;

    public TreeListModel(String groupEntity) {
        this.groupEntity = groupEntity;
        this.root = new TreeNode("0");
    }

    public String getGroupEntity() {
        return groupEntity;
    }

    public TreeNode getRoot() {
        return root;
    }

    public Object getCurrentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(Object currentNodeId) {
        this.currentNodeId = currentNodeId;
    }

    public Map<String, Object> getQueryParas() {
        return queryParas;
    }
}
