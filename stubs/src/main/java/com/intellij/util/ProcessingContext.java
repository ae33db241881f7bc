// Stand-in for the host platform's ProcessingContext: values that patterns and providers share during one match.
package com.intellij.util;

import com.intellij.openapi.util.Key;

import java.util.HashMap;
import java.util.Map;

public class ProcessingContext {
  private final Map<Object, Object> map = new HashMap<>();

  public Object get(Object key) {
    return map.get(key);
  }

  public void put(Object key, Object value) {
    map.put(key, value);
  }

  @SuppressWarnings("unchecked")
  public <T> T get(Key<T> key) {
    return (T)map.get(key);
  }

  public <T> void put(Key<T> key, T value) {
    map.put(key, value);
  }
}
