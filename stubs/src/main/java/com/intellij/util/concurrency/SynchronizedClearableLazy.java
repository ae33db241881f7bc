// Stand-in for the host platform's SynchronizedClearableLazy: a lazily computed value that can be dropped and recomputed.
package com.intellij.util.concurrency;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

import java.util.function.Supplier;

public class SynchronizedClearableLazy<T> implements Lazy<T>, Supplier<T> {
  private static final Object NOT_COMPUTED = new Object();

  private final Function0<? extends T> initializer;
  private volatile Object value = NOT_COMPUTED;

  public SynchronizedClearableLazy(Function0<? extends T> initializer) {
    this.initializer = initializer;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T getValue() {
    Object current = value;
    if (current != NOT_COMPUTED) return (T)current;
    synchronized (this) {
      if (value == NOT_COMPUTED) value = initializer.invoke();
      return (T)value;
    }
  }

  @Override
  public T get() {
    return getValue();
  }

  @Override
  public boolean isInitialized() {
    return value != NOT_COMPUTED;
  }

  /** Forgets the value; returns it (null when none was computed). */
  @SuppressWarnings("unchecked")
  public synchronized T drop() {
    Object old = value;
    value = NOT_COMPUTED;
    return old == NOT_COMPUTED ? null : (T)old;
  }

  @Override
  public String toString() {
    return isInitialized() ? String.valueOf(value) : "<not computed>";
  }
}
