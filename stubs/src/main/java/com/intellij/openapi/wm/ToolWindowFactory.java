// Stand-in for the host platform's ToolWindowFactory: an extension that fills a tool window the plug-in descriptor registers.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;

public interface ToolWindowFactory {
  void createToolWindowContent(Project project, ToolWindow toolWindow);

  default boolean shouldBeAvailable(Project project) {
    return true;
  }

  default boolean isApplicable(Project project) {
    return true;
  }

  default void init(ToolWindow toolWindow) {
  }

  default ToolWindowAnchor getAnchor() {
    return null;
  }

  default Icon getIcon() {
    return null;
  }
}
