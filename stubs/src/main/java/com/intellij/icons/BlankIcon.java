// Stand-in helper for the host platform's icons: a blank 16x16 placeholder icon, named by the icon it stands for where a
// listing shows it.
package com.intellij.icons;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

final class BlankIcon implements Icon {
  static final Icon ICON = new BlankIcon(null);
  private final String name;

  BlankIcon(String name) {
    this.name = name;
  }

  @Override public void paintIcon(Component c, Graphics g, int x, int y) { }
  @Override public int getIconWidth() { return 16; }
  @Override public int getIconHeight() { return 16; }
  @Override public String toString() { return name != null ? name : super.toString(); }
}
