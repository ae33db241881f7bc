// Stand-in for the host platform's PersistentStateComponent: a service whose state the host saves and loads back.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);

  default void noStateLoaded() {
  }

  default void initializeComponent() {
  }
}
