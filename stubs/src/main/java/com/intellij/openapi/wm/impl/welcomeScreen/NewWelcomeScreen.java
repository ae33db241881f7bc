// Stand-in for the host platform's NewWelcomeScreen: the welcome screen shown without an open project (never shown here).
package com.intellij.openapi.wm.impl.welcomeScreen;

import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;

public final class NewWelcomeScreen {
  public static final String WELCOME_SCREEN_PLACE = "WelcomeScreen";

  /** On the welcome screen, a "new project" action shows the welcome screen's icon. */
  public static void updateNewProjectIconIfWelcomeScreen(AnActionEvent e) {
    if (WELCOME_SCREEN_PLACE.equals(e.getPlace())) e.getPresentation().setIcon(com.intellij.icons.AllIcons.General.Add);
  }
}
