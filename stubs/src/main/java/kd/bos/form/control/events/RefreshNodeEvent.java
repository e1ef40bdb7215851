// Stand-in for the platform API, not the real platform: a tree node loads its children.
package kd.bos.form.control.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class RefreshNodeEvent {

    private final Object nodeId;
    private List<TreeNode> childNodes = new ArrayList<>();

    public RefreshNodeEvent(Object nodeId) {
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public List<TreeNode> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(List<TreeNode> childNodes) {
        this.childNodes = childNodes;
    }
}
