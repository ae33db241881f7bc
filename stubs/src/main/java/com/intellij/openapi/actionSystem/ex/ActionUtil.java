// Stand-in for the host platform's ActionUtil: updates and performs actions the way the host's UI does.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public final class ActionUtil {
  /** Runs the action's update; true when the action comes out enabled. */
  public static boolean lastUpdateAndCheckDumb(AnAction action, AnActionEvent e, boolean visibilityMatters) {
    e.getPresentation().setEnabled(true);
    e.getPresentation().setVisible(true);
    action.update(e);
    return e.getPresentation().isEnabled() && (!visibilityMatters || e.getPresentation().isVisible());
  }

  public static void performDumbAwareWithCallbacks(AnAction action, AnActionEvent e, Runnable performRunnable) {
    performRunnable.run();
  }
}
