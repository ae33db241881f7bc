// Stand-in for the host platform's ActiveIcon: an icon with a look for the active and the inactive state.
package com.intellij.openapi.ui.popup;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class ActiveIcon implements Icon {
  private final Icon regular;
  private final Icon inactive;

  public ActiveIcon(Icon icon) {
    this(icon, icon);
  }

  public ActiveIcon(Icon regular, Icon inactive) {
    this.regular = regular;
    this.inactive = inactive;
  }

  public Icon getRegular() {
    return regular;
  }

  public Icon getInactive() {
    return inactive;
  }

  @Override public void paintIcon(Component c, Graphics g, int x, int y) { regular.paintIcon(c, g, x, y); }
  @Override public int getIconWidth() { return regular.getIconWidth(); }
  @Override public int getIconHeight() { return regular.getIconHeight(); }
}
