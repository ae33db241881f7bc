// Stand-in for the host platform's EditorColorsScheme: the colors of the editor (a light default scheme here).
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;

public class EditorColorsScheme {
  private final String name;
  private final boolean dark;

  public EditorColorsScheme(String name, boolean dark) {
    this.name = name;
    this.dark = dark;
  }

  public String getName() {
    return name;
  }

  public boolean isDark() {
    return dark;
  }

  public Color getDefaultBackground() {
    return dark ? new Color(0x1E1F22) : Color.WHITE;
  }

  public Color getDefaultForeground() {
    return dark ? new Color(0xBCBEC4) : Color.BLACK;
  }

  public TextAttributes getAttributes(TextAttributesKey key) {
    return key.getDefaultAttributes();
  }
}
