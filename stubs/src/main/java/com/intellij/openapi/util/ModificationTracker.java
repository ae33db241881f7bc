// Stand-in for the host platform's ModificationTracker: a counter that grows on each change.
package com.intellij.openapi.util;

public interface ModificationTracker {
  ModificationTracker NEVER_CHANGED = () -> 0;
  ModificationTracker EVER_CHANGED = new ModificationTracker() {
    private long count;

    @Override
    public synchronized long getModificationCount() {
      return count++;
    }
  };

  long getModificationCount();
}
