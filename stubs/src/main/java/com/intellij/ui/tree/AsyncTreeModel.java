// Stand-in for the host platform's AsyncTreeModel: shows another tree model on the UI thread (here it reads the model
// directly). The model's changes reach the tree later, on the UI thread, as with the host, where the tree reads the new
// children after the change is done (not inside the write action that made it, nor off the UI thread).
package com.intellij.ui.tree;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class AsyncTreeModel implements TreeModel, Disposable {
  private final TreeModel model;
  private final List<TreeModelListener> listeners = new CopyOnWriteArrayList<>();
  private final TreeModelListener forward = new TreeModelListener() {
    @Override public void treeNodesChanged(TreeModelEvent e) { later(e, TreeModelListener::treeNodesChanged); }
    @Override public void treeNodesInserted(TreeModelEvent e) { later(e, TreeModelListener::treeNodesInserted); }
    @Override public void treeNodesRemoved(TreeModelEvent e) { later(e, TreeModelListener::treeNodesRemoved); }
    @Override public void treeStructureChanged(TreeModelEvent e) { later(e, TreeModelListener::treeStructureChanged); }
  };
  private volatile boolean disposed;

  public AsyncTreeModel(TreeModel model, Disposable parent) {
    this.model = model;
    Disposer.register(parent, this);
    model.addTreeModelListener(forward);
  }

  private void later(TreeModelEvent event, BiConsumer<TreeModelListener, TreeModelEvent> kind) {
    TreeModelEvent own = new TreeModelEvent(this, event.getTreePath(), event.getChildIndices(), event.getChildren());
    Runnable tell = () -> {
      if (disposed) return;
      for (TreeModelListener listener : listeners) kind.accept(listener, own);
    };
    if (SwingUtilities.isEventDispatchThread() && !ApplicationManager.getApplication().isWriteAccessAllowed()) tell.run();
    else SwingUtilities.invokeLater(tell);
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
  @Override public void addTreeModelListener(TreeModelListener listener) { listeners.add(listener); }
  @Override public void removeTreeModelListener(TreeModelListener listener) { listeners.remove(listener); }

  @Override
  public void dispose() {
    disposed = true;
    model.removeTreeModelListener(forward);
    listeners.clear();
  }
}
