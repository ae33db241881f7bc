// Stand-in for the host platform's Disposer: the tree of disposables; disposing a parent disposes its children first.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> children = new IdentityHashMap<>();
  private static final Map<Disposable, Disposable> parents = new IdentityHashMap<>();
  private static final Set<Disposable> disposed = Collections.newSetFromMap(new java.util.WeakHashMap<>());

  private Disposer() {
  }

  public static Disposable newDisposable() {
    return newDisposable("newDisposable");
  }

  public static Disposable newDisposable(String debugName) {
    return new Disposable() {
      @Override
      public void dispose() {
      }

      @Override
      public String toString() {
        return debugName;
      }
    };
  }

  public static Disposable newDisposable(Disposable parent) {
    return newDisposable(parent, "newDisposable");
  }

  public static Disposable newDisposable(Disposable parent, String debugName) {
    Disposable result = newDisposable(debugName);
    register(parent, result);
    return result;
  }

  public static synchronized void register(Disposable parent, Disposable child) {
    if (parent == child) throw new IllegalArgumentException("Cannot register to itself: " + child);
    if (disposed.contains(parent)) {
      throw new IllegalStateException("Parent is already disposed: " + parent);
    }
    Disposable oldParent = parents.put(child, parent);
    if (oldParent != null) children.getOrDefault(oldParent, new ArrayList<>()).remove(child);
    children.computeIfAbsent(parent, k -> new ArrayList<>()).add(child);
  }

  /** Registers unless the parent is gone; returns whether it registered. */
  public static synchronized boolean tryRegister(Disposable parent, Disposable child) {
    if (disposed.contains(parent)) return false;
    register(parent, child);
    return true;
  }

  public static synchronized boolean isDisposed(Disposable disposable) {
    return disposed.contains(disposable);
  }

  public static void dispose(Disposable disposable) {
    List<Disposable> kids;
    synchronized (Disposer.class) {
      if (!disposed.add(disposable)) return;
      kids = children.remove(disposable);
      Disposable parent = parents.remove(disposable);
      if (parent != null && children.containsKey(parent)) children.get(parent).remove(disposable);
    }
    if (disposable instanceof Disposable.Parent p) p.beforeTreeDispose();
    if (kids != null) {
      List<Disposable> reversed = new ArrayList<>(kids);
      Collections.reverse(reversed);
      // An exception thrown by a child's dispose() ends this walk here, so later siblings and this
      // disposable's own dispose() are skipped; the platform Disposer goes on disposing the rest
      // of the tree and only then rethrows.
      for (Disposable kid : reversed) {
        synchronized (Disposer.class) {
          parents.remove(kid);
        }
        dispose(kid);
      }
    }
    disposable.dispose();
  }
}
