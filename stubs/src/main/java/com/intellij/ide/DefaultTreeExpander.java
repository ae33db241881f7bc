// Stand-in for the host platform's DefaultTreeExpander: expands and collapses all nodes of a tree.
package com.intellij.ide;

import javax.swing.JTree;
import java.util.function.Supplier;

public class DefaultTreeExpander {
  private final Supplier<? extends JTree> tree;

  public DefaultTreeExpander(Supplier<? extends JTree> tree) {
    this.tree = tree;
  }

  public void expandAll() {
    JTree t = tree.get();
    for (int row = 0; row < t.getRowCount(); row++) t.expandRow(row);
  }

  public void collapseAll() {
    JTree t = tree.get();
    for (int row = t.getRowCount() - 1; row >= 0; row--) t.collapseRow(row);
  }
}
