// Stand-in for the host platform's JBTreeTraverser: walks a tree given by a children function, from its roots.
package com.intellij.util.containers;

import com.intellij.util.Function;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

public class JBTreeTraverser<T> {
  private final Function<? super T, ? extends Iterable<? extends T>> children;
  private final List<T> roots;

  public JBTreeTraverser(Function<? super T, ? extends Iterable<? extends T>> children) {
    this(children, List.of());
  }

  private JBTreeTraverser(Function<? super T, ? extends Iterable<? extends T>> children, List<T> roots) {
    this.children = children;
    this.roots = roots;
  }

  public static <T> JBTreeTraverser<T> from(Function<? super T, ? extends Iterable<? extends T>> children) {
    return new JBTreeTraverser<>(children);
  }

  public JBTreeTraverser<T> withRoot(T root) {
    return new JBTreeTraverser<>(children, root == null ? List.of() : List.of(root));
  }

  @SafeVarargs
  public final JBTreeTraverser<T> withRoots(T... roots) {
    return new JBTreeTraverser<>(children, Arrays.asList(roots));
  }

  public JBTreeTraverser<T> withRoots(Iterable<? extends T> roots) {
    List<T> list = new ArrayList<>();
    for (T root : roots) list.add(root);
    return new JBTreeTraverser<>(children, list);
  }

  public JBIterable<T> traverse(TreeTraversal traversal) {
    return traversal == TreeTraversal.PLAIN_BFS ? bfsTraversal() : preOrderDfsTraversal();
  }

  public JBIterable<T> traverse() {
    return preOrderDfsTraversal();
  }

  public JBIterable<T> bfsTraversal() {
    return new JBIterable<>(() -> walk(true));
  }

  public JBIterable<T> preOrderDfsTraversal() {
    return new JBIterable<>(() -> walk(false));
  }

  private Iterator<T> walk(boolean breadthFirst) {
    Deque<T> pending = new ArrayDeque<>(roots);
    return new Iterator<>() {
      @Override
      public boolean hasNext() {
        return !pending.isEmpty();
      }

      @Override
      public T next() {
        T node = pending.removeFirst();
        Iterable<? extends T> kids = children.fun(node);
        if (kids != null) {
          List<T> list = new ArrayList<>();
          for (T kid : kids) list.add(kid);
          if (breadthFirst) pending.addAll(list);
          else for (int i = list.size() - 1; i >= 0; i--) pending.addFirst(list.get(i));
        }
        return node;
      }
    };
  }
}
