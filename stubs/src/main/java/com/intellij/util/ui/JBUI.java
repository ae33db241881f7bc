// Stand-in for the host platform's JBUI: borders, insets and theme colours (unscaled here).
package com.intellij.util.ui;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import java.awt.Color;
import java.awt.Insets;

public final class JBUI {
  /**
   * Offsets are raw pixels in this stub, while the platform scales them by the UI scale factor.
   */
  public static final class Borders {
    public static JBEmptyBorder empty() {
      return new JBEmptyBorder(0, 0, 0, 0);
    }

    public static JBEmptyBorder empty(int offsets) {
      return new JBEmptyBorder(offsets, offsets, offsets, offsets);
    }

    public static JBEmptyBorder empty(int topAndBottom, int leftAndRight) {
      return new JBEmptyBorder(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
    }

    public static JBEmptyBorder empty(int top, int left, int bottom, int right) {
      return new JBEmptyBorder(top, left, bottom, right);
    }

    public static JBEmptyBorder empty(Insets insets) {
      return new JBEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
    }

    public static JBEmptyBorder emptyBottom(int offset) {
      return new JBEmptyBorder(0, 0, offset, 0);
    }

    public static JBEmptyBorder emptyLeft(int offset) {
      return new JBEmptyBorder(0, offset, 0, 0);
    }

    public static Border compound(Border outside, Border inside) {
      return new CompoundBorder(outside, inside);
    }

    public static Border customLineTop(Color color) {
      return BorderFactory.createMatteBorder(1, 0, 0, 0, color);
    }
  }

  public static final class CurrentTheme {
    public static final class ToolWindow {
      /**
       * A fixed colour here, while the platform reads it from the current theme.
       */
      public static Color borderColor() {
        return Color.LIGHT_GRAY;
      }

      public static Insets headerTabLeftRightInsets() {
        return new Insets(0, 8, 0, 8);
      }
    }

    public static final class Label {
      public static Color foreground() {
        Color color = UIManager.getColor("Label.foreground");
        return color != null ? color : Color.BLACK;
      }

      public static Color disabledForeground() {
        Color color = UIManager.getColor("Label.disabledForeground");
        return color != null ? color : Color.GRAY;
      }
    }
  }
}
