// Stand-in for the host platform's ToolWindowManagerEx: the tool window manager of a project, with its listeners.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;

public abstract class ToolWindowManagerEx extends ToolWindowManager {
  public static ToolWindowManagerEx getInstanceEx(Project project) {
    return (ToolWindowManagerEx) ToolWindowManager.getInstance(project);
  }
}
