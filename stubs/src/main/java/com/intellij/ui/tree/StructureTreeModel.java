// Stand-in for the host platform's StructureTreeModel: a tree model over an AbstractTreeStructure; nodes hold the elements' descriptors, children are read on first use and re-read when invalidated.
package com.intellij.ui.tree;

import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.concurrency.Invoker;
import com.intellij.util.concurrency.InvokerSupplier;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an AbstractTreeStructure in DefaultMutableTreeNodes: getRoot builds the root once, and the
 * first getChild, getChildCount or getIndexOfChild on a node fills its children through load,
 * which marks the node in an identity map and builds one updated descriptor per child inside read
 * actions. invalidateAsync clears the root and all marks, or only one found node's mark, then
 * fires treeStructureChanged on the Swing event thread; without structure it just updates the
 * descriptor and fires treeNodesChanged. find searches only loaded nodes, so an element under an
 * unloaded node is not found and nothing changes. The invoker is only handed out.
 */
public class StructureTreeModel<S extends AbstractTreeStructure> implements TreeModel, InvokerSupplier, Disposable {
  private final S structure;
  private final Invoker invoker;
  private final List<TreeModelListener> listeners = new CopyOnWriteArrayList<>();
  private final Map<DefaultMutableTreeNode, Boolean> loaded = new IdentityHashMap<>();
  private DefaultMutableTreeNode root;

  public StructureTreeModel(S structure, Disposable parent) {
    this.structure = structure;
    this.invoker = structure instanceof InvokerSupplier supplier ? supplier.getInvoker() : Invoker.forBackgroundThreadWithReadAction(this);
    Disposer.register(parent, this);
  }

  public S getTreeStructure() {
    return structure;
  }

  @Override
  public Invoker getInvoker() {
    return invoker;
  }

  private synchronized DefaultMutableTreeNode node(Object element, NodeDescriptor<?> parent) {
    NodeDescriptor<?> descriptor = structure.createDescriptor(element, parent);
    ApplicationManager.getApplication().runReadAction((Runnable) descriptor::update);
    return new DefaultMutableTreeNode(descriptor);
  }

  private synchronized void load(DefaultMutableTreeNode node) {
    if (loaded.containsKey(node)) return;
    loaded.put(node, true);
    node.removeAllChildren();
    NodeDescriptor<?> descriptor = (NodeDescriptor<?>) node.getUserObject();
    Object[] children = ApplicationManager.getApplication().runReadAction(
      (com.intellij.openapi.util.Computable<Object[]>) () -> structure.getChildElements(descriptor.getElement()));
    for (Object child : children) node.add(node(child, descriptor));
  }

  @Override
  public synchronized Object getRoot() {
    if (root == null) root = node(structure.getRootElement(), null);
    return root;
  }

  @Override
  public Object getChild(Object parent, int index) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent;
    load(node);
    return index < node.getChildCount() ? node.getChildAt(index) : null;
  }

  @Override
  public int getChildCount(Object parent) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent;
    load(node);
    return node.getChildCount();
  }

  @Override
  public boolean isLeaf(Object node) {
    return getChildCount(node) == 0;
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent;
    load(node);
    return node.getIndex((TreeNode) child);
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

  /** Re-reads the whole structure. */
  public CompletableFuture<?> invalidateAsync() {
    return onUiThread(() -> {
      synchronized (this) {
        root = null;
        loaded.clear();
      }
      fireStructureChanged(new TreePath(getRoot()));
    });
  }

  /** Re-reads the look of the element's node, and its children too when {@code structure} is true. */
  public CompletableFuture<?> invalidateAsync(Object element, boolean structure) {
    return onUiThread(() -> {
      DefaultMutableTreeNode node = find((DefaultMutableTreeNode) getRoot(), element);
      if (node == null) return;
      NodeDescriptor<?> descriptor = (NodeDescriptor<?>) node.getUserObject();
      ApplicationManager.getApplication().runReadAction((Runnable) descriptor::update);
      if (structure) {
        synchronized (this) {
          loaded.remove(node);
        }
        fireStructureChanged(new TreePath(node.getPath()));
      } else {
        TreeModelEvent event = new TreeModelEvent(this, new TreePath(node.getPath()));
        for (TreeModelListener listener : listeners) listener.treeNodesChanged(event);
      }
    });
  }

  private DefaultMutableTreeNode find(DefaultMutableTreeNode from, Object element) {
    NodeDescriptor<?> descriptor = (NodeDescriptor<?>) from.getUserObject();
    if (descriptor == element || descriptor.getElement() == element) return from;
    if (!loaded.containsKey(from)) return null;
    for (int i = 0; i < from.getChildCount(); i++) {
      DefaultMutableTreeNode found = find((DefaultMutableTreeNode) from.getChildAt(i), element);
      if (found != null) return found;
    }
    return null;
  }

  private void fireStructureChanged(TreePath path) {
    TreeModelEvent event = new TreeModelEvent(this, path);
    for (TreeModelListener listener : listeners) listener.treeStructureChanged(event);
  }

  private static CompletableFuture<?> onUiThread(Runnable task) {
    CompletableFuture<Object> future = new CompletableFuture<>();
    Runnable run = () -> {
      try {
        task.run();
        future.complete(null);
      } catch (Throwable e) {
        future.completeExceptionally(e);
      }
    };
    if (SwingUtilities.isEventDispatchThread()) run.run();
    else SwingUtilities.invokeLater(run);
    return future;
  }

  @Override
  public void dispose() {
    listeners.clear();
  }
}
