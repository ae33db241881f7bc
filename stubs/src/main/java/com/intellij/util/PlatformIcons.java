// Stand-in for the host platform's PlatformIcons: common file and folder icons (blank placeholders here).
package com.intellij.util;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public interface PlatformIcons {
  Icon FILE_ICON = IconLoader.getIcon("/nodes/file.svg", PlatformIcons.class);
  Icon FOLDER_ICON = IconLoader.getIcon("/nodes/folder.svg", PlatformIcons.class);
  Icon CUSTOM_FILE_ICON = IconLoader.getIcon("/fileTypes/custom.svg", PlatformIcons.class);
}
