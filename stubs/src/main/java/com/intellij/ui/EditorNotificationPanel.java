// Stand-in for the host platform's EditorNotificationPanel: the kinds (statuses) of notification banners.
package com.intellij.ui;

import java.awt.Color;

public class EditorNotificationPanel {
  public enum Status {
    Info(new Color(0xF5F8FE)), Success(new Color(0xF2FCF3)), Warning(new Color(0xFFFAEB)), Error(new Color(0xFFF7F7)), Promo(new Color(0xFAF5FF));

    private final Color background;

    Status(Color background) {
      this.background = background;
    }

    public Color getBackground() {
      return background;
    }
  }
}
