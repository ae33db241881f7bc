// Stand-in for the host platform's weak concurrent map: a synchronized map over weak keys whose values are held weakly.
package com.intellij.util.containers;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentMap;

final class WeakValueConcurrentMap<K, V> extends AbstractMap<K, V> implements ConcurrentMap<K, V> {
  /**
   * One lock on this object guards every call, where the platform's weak map is built on a
   * concurrent hash map.
   */
  private final Map<K, WeakReference<V>> map = new WeakHashMap<>();

  @Override
  public synchronized V get(Object key) {
    WeakReference<V> ref = map.get(key);
    return ref == null ? null : ref.get();
  }

  @Override
  public synchronized V put(K key, V value) {
    WeakReference<V> old = map.put(key, new WeakReference<>(value));
    return old == null ? null : old.get();
  }

  @Override
  public synchronized V remove(Object key) {
    WeakReference<V> old = map.remove(key);
    return old == null ? null : old.get();
  }

  @Override
  public synchronized V putIfAbsent(K key, V value) {
    V existing = get(key);
    if (existing != null) return existing;
    put(key, value);
    return null;
  }

  @Override
  public synchronized boolean remove(Object key, Object value) {
    if (get(key) != value) return false;
    map.remove(key);
    return true;
  }

  @Override
  public synchronized boolean replace(K key, V oldValue, V newValue) {
    if (get(key) != oldValue) return false;
    put(key, newValue);
    return true;
  }

  @Override
  public synchronized V replace(K key, V value) {
    return get(key) == null ? null : put(key, value);
  }

  @Override
  public synchronized Set<Entry<K, V>> entrySet() {
    Set<Entry<K, V>> result = new LinkedHashSet<>();
    for (Entry<K, WeakReference<V>> entry : map.entrySet()) {
      V value = entry.getValue().get();
      if (value != null) result.add(new SimpleImmutableEntry<>(entry.getKey(), value));
    }
    return result;
  }
}
