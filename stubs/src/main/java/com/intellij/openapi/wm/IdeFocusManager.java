// Stand-in for the host platform's IdeFocusManager: asks for and tells the keyboard focus.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

public class IdeFocusManager {
  private static final IdeFocusManager INSTANCE = new IdeFocusManager();

  public static IdeFocusManager getGlobalInstance() {
    return INSTANCE;
  }

  public static IdeFocusManager getInstance(Project project) {
    return INSTANCE;
  }

  public Component getFocusOwner() {
    return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
  }

  /**
   * Ignores forced and returns nothing; the platform returns a callback.
   */
  public void requestFocus(Component component, boolean forced) {
    component.requestFocusInWindow();
  }
}
