// Stand-in for the host platform's VisibleAreaListener: told when the shown part of an editor changes.
package com.intellij.openapi.editor.event;

public interface VisibleAreaListener {
  void visibleAreaChanged(VisibleAreaEvent e);
}
