// Stand-in for the host platform's AtomicProperty: a thread-safe observable value that tells its listeners of every change.
package com.intellij.openapi.observable.properties;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A volatile value whose listeners get the new value after each set that changes it.
 */
public class AtomicProperty<T> implements ObservableMutableProperty<T> {
  private final List<Function1<? super T, Unit>> listeners = new CopyOnWriteArrayList<>();
  private volatile T value;

  public AtomicProperty(T initial) {
    value = initial;
  }

  @Override
  public T get() {
    return value;
  }

  @Override
  public void set(T newValue) {
    T old = value;
    value = newValue;
    if (!Objects.equals(old, newValue)) {
      for (Function1<? super T, Unit> listener : listeners) listener.invoke(newValue);
    }
  }

  @Override
  public void afterChange(Function1<? super T, Unit> listener) {
    listeners.add(listener);
  }
}
