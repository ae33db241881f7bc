// Stand-in for the host platform's UserDataHolderBase: keeps user data in a concurrent map.
package com.intellij.openapi.util;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class UserDataHolderBase implements UserDataHolderEx {
  private final Map<Key<?>, Object> userData = new ConcurrentHashMap<>();

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)userData.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) userData.remove(key);
    else userData.put(key, value);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T putUserDataIfAbsent(Key<T> key, T value) {
    Object previous = userData.putIfAbsent(key, value);
    return previous == null ? value : (T)previous;
  }

  @Override
  public <T> boolean replace(Key<T> key, T oldValue, T newValue) {
    synchronized (userData) {
      if (!Objects.equals(userData.get(key), oldValue)) return false;
      putUserData(key, newValue);
      return true;
    }
  }

  public void copyUserDataTo(UserDataHolderBase other) {
    other.userData.putAll(userData);
  }
}
