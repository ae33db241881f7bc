// Stand-in for the host platform's CheckboxTree: a tree whose nodes have check boxes; clicking (or Space) toggles a node and its children.
package com.intellij.ui;

import com.intellij.ui.treeStructure.Tree;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CheckboxTree extends Tree {
  private final List<CheckboxTreeListener> listeners = new CopyOnWriteArrayList<>();

  public CheckboxTree(CheckboxTreeCellRenderer renderer, CheckedTreeNode root) {
    super(new DefaultTreeModel(root));
    setCellRenderer(renderer);
    setRootVisible(false);
    setShowsRootHandles(true);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        TreePath path = getPathForLocation(e.getX(), e.getY());
        Rectangle bounds = path == null ? null : getPathBounds(path);
        if (bounds == null || e.getX() > bounds.x + renderer.checkbox.getPreferredSize().width) return;
        toggle(path);
      }
    });
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SPACE && getSelectionPath() != null) toggle(getSelectionPath());
      }
    });
  }

  private void toggle(TreePath path) {
    if (path.getLastPathComponent() instanceof CheckedTreeNode node && node.isEnabled()) {
      setNodeState(node, !node.isChecked());
      repaint();
    }
  }

  /** Checks or unchecks the node and its children. */
  public void setNodeState(CheckedTreeNode node, boolean checked) {
    node.setChecked(checked);
    for (int i = 0; i < node.getChildCount(); i++) {
      if (node.getChildAt(i) instanceof CheckedTreeNode child) setNodeState(child, checked);
    }
    for (CheckboxTreeListener listener : listeners) listener.nodeStateChanged(node);
  }

  public void addCheckboxTreeListener(CheckboxTreeListener listener) {
    listeners.add(listener);
  }

  /** The user objects of the checked nodes that are of the type and pass the filter. */
  @SuppressWarnings("unchecked")
  public <T> T[] getCheckedNodes(Class<T> type, Tree.NodeFilter<? super T> filter) {
    List<T> result = new ArrayList<>();
    Object root = getModel().getRoot();
    if (root instanceof CheckedTreeNode rootNode) {
      Enumeration<?> nodes = rootNode.depthFirstEnumeration();
      while (nodes.hasMoreElements()) {
        if (nodes.nextElement() instanceof CheckedTreeNode node && node.isChecked() && type.isInstance(node.getUserObject())) {
          T value = type.cast(node.getUserObject());
          if (filter == null || filter.accept(value)) result.add(value);
        }
      }
    }
    return result.toArray((T[]) Array.newInstance(type, 0));
  }

  /** Renders a check box and, beside it, the text a subclass puts into the text renderer. */
  public static class CheckboxTreeCellRenderer extends JPanel implements TreeCellRenderer {
    private final JCheckBox checkbox = new JCheckBox();
    protected final ColoredTreeCellRenderer myTextRenderer = new ColoredTreeCellRenderer() {
      @Override
      public void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                        boolean hasFocus) {
      }
    };

    public CheckboxTreeCellRenderer() {
      this(true);
    }

    public CheckboxTreeCellRenderer(boolean opaque) {
      this(opaque, true);
    }

    /**
     * usePartialStatusForParentNodes is ignored and the box is a plain JCheckBox, so a parent
     * shows only its own mark, whereas the platform renderer can show a partly-checked box for a
     * parent whose children differ.
     */
    public CheckboxTreeCellRenderer(boolean opaque, boolean usePartialStatusForParentNodes) {
      super(new BorderLayout());
      setOpaque(opaque);
      add(checkbox, BorderLayout.WEST);
      add(myTextRenderer, BorderLayout.CENTER);
    }

    public ColoredTreeCellRenderer getTextRenderer() {
      return myTextRenderer;
    }

    @Override
    public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
                                                        int row, boolean hasFocus) {
      myTextRenderer.clear();
      if (value instanceof CheckedTreeNode node) {
        checkbox.setVisible(true);
        checkbox.setSelected(node.isChecked());
        checkbox.setEnabled(node.isEnabled());
      } else {
        checkbox.setVisible(false);
      }
      customizeRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
      return this;
    }

    public void customizeRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                  boolean hasFocus) {
    }
  }
}
