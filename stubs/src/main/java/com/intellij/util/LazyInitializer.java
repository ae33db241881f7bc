// Stand-in for the host platform's LazyInitializer: a value computed once, on first get().
package com.intellij.util;

import java.util.function.Supplier;

public final class LazyInitializer {
  private LazyInitializer() {
  }

  public static <T> LazyValue<T> create(Supplier<? extends T> initializer) {
    return new LazyValue<>(initializer);
  }

  public static final class LazyValue<T> implements Supplier<T> {
    private final com.intellij.util.concurrency.SynchronizedClearableLazy<T> lazy;

    LazyValue(Supplier<? extends T> initializer) {
      lazy = new com.intellij.util.concurrency.SynchronizedClearableLazy<>(initializer::get);
    }

    @Override
    public T get() {
      return lazy.getValue();
    }

    public boolean isInitialized() {
      return lazy.isInitialized();
    }
  }
}
