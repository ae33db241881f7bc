// Stand-in for the host platform's ToolWindowManagerListener: hears tool windows being shown, hidden and registered.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.messages.Topic;

import java.util.List;

public interface ToolWindowManagerListener {
  Topic<ToolWindowManagerListener> TOPIC = new Topic<>("tool window events", ToolWindowManagerListener.class);

  default void toolWindowsRegistered(List<String> ids, ToolWindowManager toolWindowManager) {
  }

  default void toolWindowShown(ToolWindow toolWindow) {
  }

  default void stateChanged(ToolWindowManager toolWindowManager, ToolWindowManagerEventType changeType) {
  }

  /**
   * Only five change types are modelled here; the platform's enum has more, so listeners switching
   * on the type see only these five.
   */
  enum ToolWindowManagerEventType {
    ActivateToolWindow, HideToolWindow, RegisterToolWindow, ShowToolWindow, UnregisterToolWindow
  }
}
