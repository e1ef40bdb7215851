// Stand-in for the platform API, not the real platform: a list with a tree beside it.
package kd.bos.list;

import kd.bos.mvc.list.TreeListModel;

public interface ITreeListView {

    TreeListModel getTreeModel();
}
