// Stand-in for the host platform's IdeFrame: the main window of a project.
package com.intellij.openapi.wm;

import javax.swing.JComponent;

public interface IdeFrame {
  JComponent getComponent();

  StatusBar getStatusBar();
}
