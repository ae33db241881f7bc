// Stand-in for the host platform's Tree: a JTree with a text shown while it is empty.
package com.intellij.ui.treeStructure;

import com.intellij.util.ui.StatusText;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

public class Tree extends JTree {
  private final StatusText emptyText = new StatusText();

  public Tree() {
    this(new DefaultTreeModel(new DefaultMutableTreeNode()));
  }

  public Tree(TreeModel model) {
    super(model);
  }

  /** Accepts or rejects a node value. */
  public interface NodeFilter<T> {
    boolean accept(T node);
  }

  public StatusText getEmptyText() {
    return emptyText;
  }

  public boolean isExpandsSelectedPaths() {
    return getExpandsSelectedPaths();
  }

  public boolean isEmpty() {
    TreeModel model = getModel();
    return model == null || model.getRoot() == null || (!isRootVisible() && model.getChildCount(model.getRoot()) == 0);
  }
}
