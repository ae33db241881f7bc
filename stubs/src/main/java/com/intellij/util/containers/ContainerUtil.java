// Stand-in for the host platform's ContainerUtil: collection helpers.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentMap;

public final class ContainerUtil {
  private ContainerUtil() {
  }

  public static <T> T find(Iterable<? extends T> iterable, Condition<? super T> condition) {
    for (T t : iterable) {
      if (condition.value(t)) return t;
    }
    return null;
  }

  public static <T> T find(T[] array, Condition<? super T> condition) {
    return find(Arrays.asList(array), condition);
  }

  public static <T> boolean exists(Iterable<? extends T> iterable, Condition<? super T> condition) {
    for (T t : iterable) {
      if (condition.value(t)) return true;
    }
    return false;
  }

  public static <T> boolean exists(T[] array, Condition<? super T> condition) {
    return exists(Arrays.asList(array), condition);
  }

  public static <T> boolean and(Iterable<? extends T> iterable, Condition<? super T> condition) {
    for (T t : iterable) {
      if (!condition.value(t)) return false;
    }
    return true;
  }

  public static <T> boolean and(T[] array, Condition<? super T> condition) {
    return and(Arrays.asList(array), condition);
  }

  public static <T> boolean all(Collection<? extends T> collection, Condition<? super T> condition) {
    return and(collection, condition);
  }

  public static <T> boolean or(Iterable<? extends T> iterable, Condition<? super T> condition) {
    return exists(iterable, condition);
  }

  public static <T> List<T> filter(Collection<? extends T> collection, Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : collection) {
      if (condition.value(t)) result.add(t);
    }
    return result;
  }

  public static <T> List<T> filter(T[] array, Condition<? super T> condition) {
    return filter(Arrays.asList(array), condition);
  }

  public static <T> List<T> filterIsInstance(Collection<?> collection, Class<? extends T> aClass) {
    List<T> result = new ArrayList<>();
    for (Object o : collection) {
      if (aClass.isInstance(o)) result.add(aClass.cast(o));
    }
    return result;
  }

  public static <T> List<T> filterIsInstance(Object[] array, Class<? extends T> aClass) {
    return filterIsInstance(Arrays.asList(array), aClass);
  }

  public static <T, V> List<V> map(Collection<? extends T> collection, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>(collection.size());
    for (T t : collection) result.add(mapping.fun(t));
    return result;
  }

  public static <T, V> List<V> map(Iterable<? extends T> iterable, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) result.add(mapping.fun(t));
    return result;
  }

  public static <T, V> List<V> map(T[] array, Function<? super T, ? extends V> mapping) {
    return map(Arrays.asList(array), mapping);
  }

  public static <T, V> @NotNull List<@NotNull V> mapNotNull(Collection<? extends T> collection, Function<? super T, ? extends @Nullable V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : collection) {
      V v = mapping.fun(t);
      if (v != null) result.add(v);
    }
    return result;
  }

  public static <T, V> @NotNull List<@NotNull V> mapNotNull(T[] array, Function<? super T, ? extends @Nullable V> mapping) {
    return mapNotNull(Arrays.asList(array), mapping);
  }

  public static <T, V> List<V> flatMap(Iterable<? extends T> iterable, Function<? super T, ? extends List<? extends V>> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) result.addAll(mapping.fun(t));
    return result;
  }

  public static <K, V> Map<K, List<V>> groupBy(Iterable<? extends V> collection, Function<? super V, ? extends K> grouping) {
    Map<K, List<V>> result = new LinkedHashMap<>();
    for (V v : collection) result.computeIfAbsent(grouping.fun(v), k -> new ArrayList<>()).add(v);
    return result;
  }

  public static <T> int count(Iterable<? extends T> iterable, Condition<? super T> condition) {
    int count = 0;
    for (T t : iterable) {
      if (condition.value(t)) count++;
    }
    return count;
  }

  public static <T> boolean addIfNotNull(Collection<? super T> result, T element) {
    return element != null && result.add(element);
  }

  public static <T> void addAll(Collection<? super T> collection, T... elements) {
    Collections.addAll(collection, elements);
  }

  public static <T> T getFirstItem(Collection<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.iterator().next();
  }

  public static <T> T getFirstItem(List<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.get(0);
  }

  public static <T> T getLastItem(List<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.get(items.size() - 1);
  }

  @SafeVarargs
  public static <T> List<T> append(List<? extends T> list, T... values) {
    List<T> result = new ArrayList<>(list);
    Collections.addAll(result, values);
    return result;
  }

  @SafeVarargs
  public static <T> List<T> prepend(List<? extends T> list, T... values) {
    List<T> result = new ArrayList<>(Arrays.asList(values));
    result.addAll(list);
    return result;
  }

  @SafeVarargs
  public static <T> List<T> concat(List<? extends T>... lists) {
    List<T> result = new ArrayList<>();
    for (List<? extends T> list : lists) result.addAll(list);
    return result;
  }

  public static <T> List<T> concat(Iterable<? extends T> first, Iterable<? extends T> second) {
    List<T> result = new ArrayList<>();
    for (T t : first) result.add(t);
    for (T t : second) result.add(t);
    return result;
  }

  @SafeVarargs
  public static <T> Set<T> set(T... items) {
    // The returned set keeps the items in insertion order, which the platform's set and
    // newHashSet, built on HashSet, do not promise.
    return new LinkedHashSet<>(Arrays.asList(items));
  }

  @SafeVarargs
  public static <T> Set<T> newHashSet(T... items) {
    return set(items);
  }

  @SafeVarargs
  public static <T> LinkedList<T> newLinkedList(T... items) {
    return new LinkedList<>(Arrays.asList(items));
  }

  @SafeVarargs
  public static <T> List<T> newArrayList(T... items) {
    return new ArrayList<>(Arrays.asList(items));
  }

  public static <T> List<T> createLockFreeCopyOnWriteList() {
    return new java.util.concurrent.CopyOnWriteArrayList<>();
  }

  public static <K, V> ConcurrentMap<K, V> newConcurrentMap() {
    return new java.util.concurrent.ConcurrentHashMap<>();
  }

  /** A thread-safe map that keeps neither its keys nor its values from being collected. */
  public static <K, V> ConcurrentMap<K, V> createConcurrentWeakKeyWeakValueMap() {
    return new WeakValueConcurrentMap<>();
  }

  public static <T> Set<T> createWeakSet() {
    return Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
  }

  public static <T> List<T> emptyList() {
    return Collections.emptyList();
  }

  public static <T> List<T> notNullize(List<T> list) {
    return list == null ? Collections.emptyList() : list;
  }

  public static <T> T getOnlyItem(Collection<? extends T> items) {
    return items.size() == 1 ? items.iterator().next() : null;
  }

  public static <T> List<T> sorted(Collection<? extends T> collection, java.util.Comparator<? super T> comparator) {
    List<T> result = new ArrayList<>(collection);
    result.sort(comparator);
    return result;
  }

  public static <T> int indexOf(List<? extends T> list, Condition<? super T> condition) {
    for (int i = 0; i < list.size(); i++) {
      if (condition.value(list.get(i))) return i;
    }
    return -1;
  }

  public static <T> boolean isEmpty(Collection<T> collection) {
    return collection == null || collection.isEmpty();
  }
}
