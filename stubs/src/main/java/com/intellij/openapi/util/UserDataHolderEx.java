// Stand-in for the host platform's UserDataHolderEx: a UserDataHolder with atomic updates.
package com.intellij.openapi.util;

public interface UserDataHolderEx extends UserDataHolder {
  /** Stores {@code value} unless a value is there already; returns the value that is there afterwards. */
  <T> T putUserDataIfAbsent(Key<T> key, T value);

  <T> boolean replace(Key<T> key, T oldValue, T newValue);
}
