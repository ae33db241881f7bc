// Stand-in helper for the host platform's icons: a blank 16x16 placeholder icon.
package com.intellij.icons;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

final class BlankIcon implements Icon {
  static final Icon ICON = new BlankIcon();

  @Override public void paintIcon(Component c, Graphics g, int x, int y) { }
  @Override public int getIconWidth() { return 16; }
  @Override public int getIconHeight() { return 16; }
}
