// Stand-in for the host platform's UIUtil: UI colours.
package com.intellij.util.ui;

import javax.swing.UIManager;
import java.awt.Color;

public final class UIUtil {
  public static Color getListBackground(boolean selected, boolean focused) {
    Color color = UIManager.getColor(selected ? "List.selectionBackground" : "List.background");
    return color != null ? color : (selected ? new Color(0x2675BF) : Color.WHITE);
  }
}
