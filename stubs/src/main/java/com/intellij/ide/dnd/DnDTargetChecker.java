// Stand-in for the host platform's DnDTargetChecker: says, while something is dragged over, whether it may be dropped there.
package com.intellij.ide.dnd;

public interface DnDTargetChecker {
  /** True when the event was handled (its drop state set). */
  boolean update(DnDEvent event);
}
