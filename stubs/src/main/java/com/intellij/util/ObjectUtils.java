// Stand-in for the host platform's ObjectUtils: small object helpers.
package com.intellij.util;

public final class ObjectUtils {
  private ObjectUtils() {
  }

  public static <T> T tryCast(Object obj, Class<T> clazz) {
    return clazz.isInstance(obj) ? clazz.cast(obj) : null;
  }

  public static <T> T notNull(T value, T defaultValue) {
    return value == null ? defaultValue : value;
  }

  public static <T> T chooseNotNull(T first, T second) {
    return first != null ? first : second;
  }

  public static <T> T coalesce(T first, T second) {
    return chooseNotNull(first, second);
  }

  public static <T, S> S doIfNotNull(T obj, java.util.function.Function<? super T, ? extends S> function) {
    return obj == null ? null : function.apply(obj);
  }

  public static Object sentinel(String name) {
    return new Object() {
      @Override
      public String toString() {
        return name;
      }
    };
  }
}
