// Stand-in for the host platform's SimplePersistentStateComponent: a persisted component whose state is one BaseState.
package com.intellij.openapi.components;

public abstract class SimplePersistentStateComponent<T extends BaseState> implements PersistentStateComponent<T> {
  private T state;

  protected SimplePersistentStateComponent(T initialState) {
    state = initialState;
  }

  @Override
  public final T getState() {
    return state;
  }

  @Override
  public void loadState(T state) {
    this.state = state;
  }
}
