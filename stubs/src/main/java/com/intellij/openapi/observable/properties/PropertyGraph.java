// Stand-in for the host platform's PropertyGraph: creates observable properties whose first value is computed on first read.
package com.intellij.openapi.observable.properties;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PropertyGraph {
  private final List<Function0<Unit>> propagationListeners = new CopyOnWriteArrayList<>();

  public <T> GraphProperty<T> lazyProperty(Function0<? extends T> initial) {
    return new LazyGraphProperty<>(this, initial);
  }

  /** Calls {@code listener} each time a property of this graph has been set. */
  public void afterPropagation(Function0<Unit> listener) {
    propagationListeners.add(listener);
  }

  private static final class LazyGraphProperty<T> extends AtomicProperty<T> implements GraphProperty<T> {
    private final PropertyGraph graph;
    private Function0<? extends T> initial;

    LazyGraphProperty(PropertyGraph graph, Function0<? extends T> initial) {
      super(null);
      this.graph = graph;
      this.initial = initial;
    }

    @Override
    public synchronized T get() {
      if (initial != null) {
        T first = initial.invoke();
        initial = null;
        super.set(first);
      }
      return super.get();
    }

    @Override
    public void set(T value) {
      synchronized (this) {
        initial = null;
        super.set(value);
      }
      for (Function0<Unit> listener : graph.propagationListeners) listener.invoke();
    }
  }
}
