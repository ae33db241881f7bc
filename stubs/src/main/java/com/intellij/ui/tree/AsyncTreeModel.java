// Stand-in for the host platform's AsyncTreeModel: shows another tree model on the UI thread (here it reads the model directly).
package com.intellij.ui.tree;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class AsyncTreeModel implements TreeModel, Disposable {
  private final TreeModel model;

  public AsyncTreeModel(TreeModel model, Disposable parent) {
    this.model = model;
    Disposer.register(parent, this);
  }

  /** Runs the task on the thread the tree is used from (the UI thread). */
  public void onValidThread(Runnable task) {
    if (SwingUtilities.isEventDispatchThread()) task.run();
    else SwingUtilities.invokeLater(task);
  }

  @Override public Object getRoot() { return model.getRoot(); }
  @Override public Object getChild(Object parent, int index) { return model.getChild(parent, index); }
  @Override public int getChildCount(Object parent) { return model.getChildCount(parent); }
  @Override public boolean isLeaf(Object node) { return model.isLeaf(node); }
  @Override public void valueForPathChanged(TreePath path, Object newValue) { model.valueForPathChanged(path, newValue); }
  @Override public int getIndexOfChild(Object parent, Object child) { return model.getIndexOfChild(parent, child); }
  @Override public void addTreeModelListener(TreeModelListener listener) { model.addTreeModelListener(listener); }
  @Override public void removeTreeModelListener(TreeModelListener listener) { model.removeTreeModelListener(listener); }

  @Override
  public void dispose() {
  }
}
