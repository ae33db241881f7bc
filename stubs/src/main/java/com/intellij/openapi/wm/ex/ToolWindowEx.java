// Stand-in for the host platform's ToolWindowEx: a tool window that can be resized.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.ToolWindow;

public interface ToolWindowEx extends ToolWindow {
  void stretchWidth(int value);

  void stretchHeight(int value);
}
