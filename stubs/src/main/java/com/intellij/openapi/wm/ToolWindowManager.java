// Stand-in for the host platform's ToolWindowManager: the tool windows of a project (from the plug-in descriptor or registered by code).
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl;

import javax.swing.Icon;
import javax.swing.event.HyperlinkListener;

public abstract class ToolWindowManager {
  /**
   * The platform gets this as a project service; here it comes from the implementation's own
   * per-project cache, which is built on the first call.
   */
  public static ToolWindowManager getInstance(Project project) {
    return ToolWindowManagerImpl.getInstance(project);
  }

  public abstract ToolWindow getToolWindow(String id);

  public abstract String[] getToolWindowIds();

  public abstract ToolWindow registerToolWindow(RegisterToolWindowTask task);

  public abstract void unregisterToolWindow(String id);

  public abstract void invokeLater(Runnable runnable);

  public abstract String getActiveToolWindowId();

  public abstract void notifyByBalloon(ToolWindowBalloonShowOptions options);

  public void notifyByBalloon(String toolWindowId, MessageType type, String htmlBody, Icon icon, HyperlinkListener listener) {
    notifyByBalloon(new ToolWindowBalloonShowOptions(toolWindowId, type, htmlBody, icon, listener));
  }

  public void notifyByBalloon(String toolWindowId, MessageType type, String htmlBody) {
    notifyByBalloon(toolWindowId, type, htmlBody, null, null);
  }
}
