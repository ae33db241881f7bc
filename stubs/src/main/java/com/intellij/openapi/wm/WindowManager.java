// Stand-in for the host platform's WindowManager: the main window and status bar of each project; no main window is opened here, so there is none to give, and status texts are printed.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public class WindowManager {
  private static final WindowManager INSTANCE = new WindowManager();

  public static WindowManager getInstance() {
    return INSTANCE;
  }

  public IdeFrame getIdeFrame(Project project) {
    return null;
  }

  public StatusBar getStatusBar(Project project) {
    return new StatusBar() {
      private String info;

      @Override
      public String getInfo() {
        return info;
      }

      @Override
      public void setInfo(String text) {
        info = text;
        System.err.println("[status] " + text);
      }
    };
  }
}
