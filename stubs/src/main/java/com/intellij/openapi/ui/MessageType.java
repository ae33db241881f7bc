// Stand-in for the host platform's MessageType: kind of a balloon message (info, warning, error) and its icon.
package com.intellij.openapi.ui;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

public final class MessageType {
  public static final MessageType INFO = new MessageType("INFO", AllIcons.General.Information);
  public static final MessageType WARNING = new MessageType("WARNING", AllIcons.General.Warning);
  public static final MessageType ERROR = new MessageType("ERROR", AllIcons.General.Error);

  private final String name;
  private final Icon icon;

  private MessageType(String name, Icon icon) {
    this.name = name;
    this.icon = icon;
  }

  public Icon getDefaultIcon() {
    return icon;
  }

  @Override
  public String toString() {
    return name;
  }
}
