// Stand-in for the host platform's DataKey: a typed name of a value in a DataContext.
package com.intellij.openapi.actionSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Interned by name: create returns one key per name, and lookups ask by that name.
 */
public final class DataKey<T> {
  private static final Map<String, DataKey<?>> KEYS = new ConcurrentHashMap<>();
  private final String name;

  private DataKey(String name) {
    this.name = name;
  }

  @SuppressWarnings("unchecked")
  public static <T> DataKey<T> create(String name) {
    return (DataKey<T>) KEYS.computeIfAbsent(name, DataKey::new);
  }

  public String getName() {
    return name;
  }

  public boolean is(String dataId) {
    return name.equals(dataId);
  }

  @SuppressWarnings("unchecked")
  public T getData(DataContext dataContext) {
    return (T) dataContext.getData(name);
  }

  @SuppressWarnings("unchecked")
  public T getData(DataProvider dataProvider) {
    return (T) dataProvider.getData(name);
  }

  @Override
  public String toString() {
    return name;
  }
}
