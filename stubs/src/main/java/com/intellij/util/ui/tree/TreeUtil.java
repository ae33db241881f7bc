// Stand-in for the host platform's TreeUtil: finds, selects and expands tree paths, and collects the user objects of selected or expanded nodes.
package com.intellij.util.ui.tree;

import com.intellij.ui.tree.TreeVisitor;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class TreeUtil {
  /** The object a path ends at: the user object of a plain tree node, else the node itself. */
  public static Object getLastUserObject(TreePath path) {
    if (path == null) return null;
    Object last = path.getLastPathComponent();
    return last instanceof DefaultMutableTreeNode node ? node.getUserObject() : last;
  }

  public static <T> T getLastUserObject(Class<T> type, TreePath path) {
    Object object = getLastUserObject(path);
    return type.isInstance(object) ? type.cast(object) : null;
  }

  public static <T> List<T> collectSelectedObjects(JTree tree, Function<? super TreePath, ? extends T> mapper) {
    List<T> result = new ArrayList<>();
    TreePath[] paths = tree.getSelectionPaths();
    if (paths == null) return result;
    for (TreePath path : paths) {
      T value = mapper.apply(path);
      if (value != null) result.add(value);
    }
    return result;
  }

  public static List<Object> collectSelectedUserObjects(JTree tree) {
    return collectSelectedObjects(tree, TreeUtil::getLastUserObject);
  }

  public static List<Object> collectExpandedUserObjects(JTree tree) {
    List<Object> result = new ArrayList<>();
    TreeModel model = tree.getModel();
    if (model == null || model.getRoot() == null) return result;
    Enumeration<TreePath> expanded = tree.getExpandedDescendants(new TreePath(model.getRoot()));
    if (expanded == null) return result;
    while (expanded.hasMoreElements()) {
      Object object = getLastUserObject(expanded.nextElement());
      if (object != null) result.add(object);
    }
    return result;
  }

  public static TreePath previousVisibleSibling(JTree tree, TreePath path) {
    return visibleSibling(tree, path, -1);
  }

  public static TreePath nextVisibleSibling(JTree tree, TreePath path) {
    return visibleSibling(tree, path, 1);
  }

  private static TreePath visibleSibling(JTree tree, TreePath path, int step) {
    TreePath parent = path == null ? null : path.getParentPath();
    if (parent == null) return null;
    TreeModel model = tree.getModel();
    int index = model.getIndexOfChild(parent.getLastPathComponent(), path.getLastPathComponent()) + step;
    if (index < 0 || index >= model.getChildCount(parent.getLastPathComponent())) return null;
    return parent.pathByAddingChild(model.getChild(parent.getLastPathComponent(), index));
  }

  /** The first path (in depth-first order) at which the visitor interrupts, or null. */
  public static TreePath visit(JTree tree, TreeVisitor visitor) {
    TreeModel model = tree.getModel();
    if (model == null || model.getRoot() == null) return null;
    return visit(model, new TreePath(model.getRoot()), visitor);
  }

  private static TreePath visit(TreeModel model, TreePath path, TreeVisitor visitor) {
    TreeVisitor.Action action = visitor.visit(path);
    if (action == TreeVisitor.Action.INTERRUPT) return path;
    // SKIP_SIBLINGS only skips this node's children here, like SKIP_CHILDREN, so later siblings
    // are still visited, while the platform's walk also skips the remaining siblings.
    if (action != TreeVisitor.Action.CONTINUE) return null;
    Object node = path.getLastPathComponent();
    int count = model.getChildCount(node);
    for (int i = 0; i < count; i++) {
      TreePath found = visit(model, path.pathByAddingChild(model.getChild(node, i)), visitor);
      if (found != null) return found;
    }
    return null;
  }

  public static Promise<TreePath> promiseSelect(JTree tree, TreeVisitor visitor) {
    return onUiThread(() -> {
      TreePath path = visit(tree, visitor);
      if (path != null) select(tree, path);
      return path;
    });
  }

  public static Promise<TreePath> promiseSelect(JTree tree, TreePath path) {
    return onUiThread(() -> {
      select(tree, path);
      return path;
    });
  }

  public static Promise<List<TreePath>> promiseSelect(JTree tree, Stream<? extends TreeVisitor> visitors) {
    List<? extends TreeVisitor> list = visitors.collect(Collectors.toList());
    return onUiThread(() -> {
      List<TreePath> paths = new ArrayList<>();
      for (TreeVisitor visitor : list) {
        TreePath path = visit(tree, visitor);
        if (path != null) paths.add(path);
      }
      if (!paths.isEmpty()) {
        tree.setSelectionPaths(paths.toArray(new TreePath[0]));
        tree.scrollPathToVisible(paths.get(0));
      }
      return paths;
    });
  }

  public static Promise<TreePath> promiseExpand(JTree tree, TreeVisitor visitor) {
    return onUiThread(() -> {
      TreePath path = visit(tree, visitor);
      if (path != null) tree.expandPath(path);
      return path;
    });
  }

  public static Promise<TreePath> promiseExpand(JTree tree, TreePath path) {
    return onUiThread(() -> {
      tree.expandPath(path);
      return path;
    });
  }

  public static Promise<List<TreePath>> promiseExpand(JTree tree, Stream<? extends TreeVisitor> visitors) {
    List<? extends TreeVisitor> list = visitors.collect(Collectors.toList());
    return onUiThread(() -> {
      List<TreePath> paths = new ArrayList<>();
      for (TreeVisitor visitor : list) {
        TreePath path = visit(tree, visitor);
        if (path != null) {
          tree.expandPath(path);
          paths.add(path);
        }
      }
      return paths;
    });
  }

  private static void select(JTree tree, TreePath path) {
    tree.setSelectionPath(path);
    tree.scrollPathToVisible(path);
  }

  private static <T> Promise<T> onUiThread(java.util.function.Supplier<T> task) {
    org.jetbrains.concurrency.AsyncPromise<T> promise = new org.jetbrains.concurrency.AsyncPromise<>();
    Runnable run = () -> {
      try {
        T result = task.get();
        if (result != null) promise.setResult(result);
        else promise.setError("Not found");
      } catch (Throwable e) {
        promise.setError(e);
      }
    };
    if (SwingUtilities.isEventDispatchThread()) run.run();
    else SwingUtilities.invokeLater(run);
    return promise;
  }
}
