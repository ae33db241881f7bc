// Stand-in for the host platform's DnDDropHandler: performs a drop.
package com.intellij.ide.dnd;

public interface DnDDropHandler {
  void drop(DnDEvent event);

  /** A drop handler that says whether the drop happened. */
  interface WithResult {
    boolean tryDrop(DnDEvent event);
  }
}
