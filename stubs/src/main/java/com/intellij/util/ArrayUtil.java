// Stand-in for the host platform's ArrayUtil: array helpers.
package com.intellij.util;

import java.util.Arrays;
import java.util.Collection;

/**
 * append and prepend copy into an array one longer that keeps src's runtime type; indexOf and
 * contains compare with Objects.equals, so null matches null, and a null collection gives an empty
 * array.
 */
public final class ArrayUtil {
  public static final String[] EMPTY_STRING_ARRAY = new String[0];
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
  public static final int[] EMPTY_INT_ARRAY = new int[0];
  public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

  private ArrayUtil() {
  }

  public static <T> T[] append(T[] src, T element) {
    T[] result = Arrays.copyOf(src, src.length + 1);
    result[src.length] = element;
    return result;
  }

  public static <T> T[] prepend(T element, T[] src) {
    T[] result = Arrays.copyOf(src, src.length + 1);
    System.arraycopy(src, 0, result, 1, src.length);
    result[0] = element;
    return result;
  }

  public static String[] toStringArray(Collection<String> collection) {
    return collection == null ? EMPTY_STRING_ARRAY : collection.toArray(EMPTY_STRING_ARRAY);
  }

  public static <T> int indexOf(T[] array, T element) {
    for (int i = 0; i < array.length; i++) {
      if (java.util.Objects.equals(array[i], element)) return i;
    }
    return -1;
  }

  public static <T> boolean contains(T element, T[] array) {
    return indexOf(array, element) >= 0;
  }

  public static <T> T getFirstElement(T[] array) {
    return array == null || array.length == 0 ? null : array[0];
  }

  public static <T> T getLastElement(T[] array) {
    return array == null || array.length == 0 ? null : array[array.length - 1];
  }
}
