// Stand-in for the host platform's PropertyGraph: creates observable properties whose first value is computed on first read.
package com.intellij.openapi.observable.properties;

import kotlin.jvm.functions.Function0;

public class PropertyGraph {
  public <T> GraphProperty<T> lazyProperty(Function0<? extends T> initial) {
    return new LazyGraphProperty<>(initial);
  }

  private static final class LazyGraphProperty<T> extends AtomicProperty<T> implements GraphProperty<T> {
    private Function0<? extends T> initial;

    LazyGraphProperty(Function0<? extends T> initial) {
      super(null);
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
    public synchronized void set(T value) {
      initial = null;
      super.set(value);
    }
  }
}
