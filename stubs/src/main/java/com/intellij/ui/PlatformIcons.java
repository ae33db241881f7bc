// Stand-in for the host platform's PlatformIcons: the host's common node icons (blank placeholders here).
package com.intellij.ui;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

public enum PlatformIcons {
  Folder, File;

  public static final Icon FILE_ICON = AllIcons.FileTypes.Text;
  public static final Icon CUSTOM_FILE_ICON = AllIcons.FileTypes.Text;
  public static final Icon FOLDER_ICON = AllIcons.Nodes.Folder;
}
