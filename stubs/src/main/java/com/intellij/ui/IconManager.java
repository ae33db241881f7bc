// Stand-in for the host platform's IconManager: gives the host's platform icons.
package com.intellij.ui;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

public class IconManager {
  private static final IconManager INSTANCE = new IconManager();

  public static IconManager getInstance() {
    return INSTANCE;
  }

  public Icon getPlatformIcon(PlatformIcons id) {
    return id == PlatformIcons.Folder ? AllIcons.Nodes.Folder : AllIcons.FileTypes.Text;
  }
}
