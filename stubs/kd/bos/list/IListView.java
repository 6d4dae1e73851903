// Stand-in of the host platform, written from the plug-ins' calls: an open list as its plug-ins see it.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    ListSelectedRowCollection getSelectedRows();

    /** The tree of a tree list, null for a plain list. */
    ITreeListView getTreeListView();
}
