// Stand-in for the host platform's JBColor: a colour with a light and a dark variant (the light one is used here).
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
  public static final JBColor GRAY = new JBColor(Color.GRAY, Color.GRAY);
  public static final JBColor WHITE = new JBColor(Color.WHITE, Color.BLACK);

  private final Color darkVariant;

  public JBColor(int rgb, int darkRgb) {
    this(new Color(rgb), new Color(darkRgb));
  }

  public JBColor(Color regular, Color dark) {
    super(regular.getRGB(), true);
    this.darkVariant = dark;
  }

  public Color getDarkVariant() {
    return darkVariant;
  }

  /** Whether the light theme is on (always here). */
  public static boolean isBright() {
    return true;
  }
}
