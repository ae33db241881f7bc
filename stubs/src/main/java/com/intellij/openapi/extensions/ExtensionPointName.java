// Stand-in for the host platform's ExtensionPointName: names an extension point; lists the extensions the plug-in
// descriptor registers for it (created once each, see host.Extensions).
package com.intellij.openapi.extensions;

import host.Extensions;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

public final class ExtensionPointName<T> {
  private final String name;

  public ExtensionPointName(String name) {
    this.name = name;
  }

  public static <T> ExtensionPointName<T> create(String name) {
    return new ExtensionPointName<>(name);
  }

  public String getName() {
    return name;
  }

  @SuppressWarnings("unchecked")
  public List<T> getExtensionList() {
    return (List<T>)(List<?>)Extensions.instances(name);
  }

  /** The extensions as an array of the extension point's declared interface (or bean class). */
  @SuppressWarnings("unchecked")
  public T[] getExtensions() {
    List<T> list = getExtensionList();
    Class<?> type = Extensions.declaredType(name);
    if (type == null) type = list.isEmpty() ? Object.class : list.get(0).getClass();
    for (T extension : list) {
      while (!type.isInstance(extension)) type = type.getSuperclass();
    }
    return list.toArray((T[])java.lang.reflect.Array.newInstance(type, list.size()));
  }

  public boolean hasAnyExtensions() {
    return !getExtensionList().isEmpty();
  }

  public <V extends T> V findExtension(Class<V> instanceOf) {
    for (T extension : getExtensionList()) {
      if (instanceOf.isInstance(extension)) return instanceOf.cast(extension);
    }
    return null;
  }

  public <V extends T> V findExtensionOrFail(Class<V> instanceOf) {
    V result = findExtension(instanceOf);
    if (result == null) throw new IllegalArgumentException("Extension " + instanceOf.getName() + " is not registered for " + name);
    return result;
  }

  public T findFirstSafe(Predicate<? super T> predicate) {
    for (T extension : getExtensionList()) {
      // An exception from the predicate propagates here, while the platform logs it and goes on.
      if (predicate.test(extension)) return extension;
    }
    return null;
  }

  public void forEachExtensionSafe(Consumer<? super T> consumer) {
    for (T extension : getExtensionList()) {
      try {
        consumer.accept(extension);
      }
      catch (RuntimeException e) {
        com.intellij.openapi.diagnostic.Logger.getInstance(ExtensionPointName.class).error(e);
      }
    }
  }

  @Override
  public String toString() {
    return name;
  }
}
