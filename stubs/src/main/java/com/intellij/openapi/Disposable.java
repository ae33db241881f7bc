// Stand-in for the host platform's Disposable: something released by Disposer when its parent goes.
package com.intellij.openapi;

public interface Disposable {
  void dispose();

  /** A disposable that is told before its children are disposed. */
  interface Parent extends Disposable {
    void beforeTreeDispose();
  }

  /** Marks a disposable used only as a parent; disposing it does nothing by itself. */
  interface Default extends Disposable {
    @Override
    default void dispose() {
    }
  }
}
