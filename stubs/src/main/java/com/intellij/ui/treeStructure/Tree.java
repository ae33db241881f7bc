// Stand-in for the host platform's Tree: a JTree with a text shown while it is empty.
package com.intellij.ui.treeStructure;

import com.intellij.util.ui.StatusText;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import java.awt.Graphics;

public class Tree extends JTree {
  private final StatusText emptyText = new StatusText();
  /** The renderer the tree's UI was last told of. */
  private TreeCellRenderer shownRenderer;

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

  /**
   * The tree paints with the renderer it holds now: subclasses written in Kotlin assign the renderer field directly
   * ({@code cellRenderer = ...}), which tells the look-and-feel's UI nothing, so it is told here before painting.
   */
  @Override
  protected void paintComponent(Graphics g) {
    TreeCellRenderer renderer = getCellRenderer();
    if (renderer != shownRenderer) {
      shownRenderer = renderer;
      firePropertyChange(CELL_RENDERER_PROPERTY, null, renderer);
    }
    super.paintComponent(g);
  }

  @Override
  public void setCellRenderer(TreeCellRenderer renderer) {
    super.setCellRenderer(renderer);
    shownRenderer = renderer;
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
