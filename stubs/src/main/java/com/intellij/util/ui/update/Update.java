// Stand-in for the host platform's Update: a task for a MergingUpdateQueue, merged with other tasks of the same identity.
package com.intellij.util.ui.update;

import java.util.Objects;

public abstract class Update implements Runnable {
  private final Object identity;
  private volatile boolean disposed;

  public Update(Object identity) {
    this.identity = identity;
  }

  public Object getIdentity() {
    return identity;
  }

  /** A task that is expired when its time comes is dropped. */
  public boolean isExpired() {
    return false;
  }

  /** Whether running this task makes the other one unnecessary. */
  public boolean canEat(Update update) {
    return false;
  }

  public boolean isDisposed() {
    return disposed;
  }

  void setDisposed() {
    disposed = true;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Update other && other.getClass() == getClass() && Objects.equals(identity, other.identity);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(identity);
  }
}
