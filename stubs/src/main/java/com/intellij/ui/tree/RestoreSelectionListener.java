// Stand-in for the host platform's RestoreSelectionListener: when the selected node disappears from a tree, selects the nearest remaining one.
package com.intellij.ui.tree;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class RestoreSelectionListener implements TreeSelectionListener {
  @Override
  public void valueChanged(TreeSelectionEvent event) {
    if (!(event.getSource() instanceof JTree tree) || tree.getSelectionCount() > 0) return;
    TreePath old = event.getOldLeadSelectionPath();
    if (old == null || event.isAddedPath(old)) return;
    for (TreePath parent = old.getParentPath(); parent != null; parent = parent.getParentPath()) {
      int row = tree.getRowForPath(parent);
      if (row >= 0 && (tree.isRootVisible() || parent.getParentPath() != null)) {
        tree.setSelectionPath(parent);
        return;
      }
    }
  }
}
