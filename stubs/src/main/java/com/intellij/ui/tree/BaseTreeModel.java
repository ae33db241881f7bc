// Stand-in for the host platform's BaseTreeModel: a tree model over a children function, telling its listeners of structure changes.
package com.intellij.ui.tree;

import com.intellij.openapi.Disposable;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers each Swing TreeModel query by calling getChildren afresh, giving null for an index
 * outside the children, and sends change events to listeners kept in a copy-on-write list that
 * dispose empties.
 */
public abstract class BaseTreeModel<T> implements TreeModel, Disposable {
  private final List<TreeModelListener> listeners = new CopyOnWriteArrayList<>();

  public abstract List<? extends T> getChildren(Object parent);

  @Override
  public Object getChild(Object parent, int index) {
    List<? extends T> children = getChildren(parent);
    return index >= 0 && index < children.size() ? children.get(index) : null;
  }

  @Override
  public int getChildCount(Object parent) {
    return getChildren(parent).size();
  }

  @Override
  public boolean isLeaf(Object node) {
    return getChildCount(node) == 0;
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    return getChildren(parent).indexOf(child);
  }

  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  @Override
  public void addTreeModelListener(TreeModelListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener listener) {
    listeners.remove(listener);
  }

  protected void treeStructureChanged(TreePath path, int[] indices, Object[] children) {
    TreeModelEvent event = new TreeModelEvent(this, path, indices, children);
    for (TreeModelListener listener : listeners) listener.treeStructureChanged(event);
  }

  protected void treeNodesChanged(TreePath path, int[] indices, Object[] children) {
    TreeModelEvent event = new TreeModelEvent(this, path, indices, children);
    for (TreeModelListener listener : listeners) listener.treeNodesChanged(event);
  }

  @Override
  public void dispose() {
    listeners.clear();
  }
}
