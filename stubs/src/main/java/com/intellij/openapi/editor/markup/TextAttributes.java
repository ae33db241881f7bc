// Stand-in for the host platform's TextAttributes: colors and font style of highlighted text.
package com.intellij.openapi.editor.markup;

import java.awt.Color;

/**
 * Unlike the platform's TextAttributes, this stub has no setters for the effect color and effect
 * type, so only its constructor sets them.
 */
public class TextAttributes {
  private Color foregroundColor;
  private Color backgroundColor;
  private Color effectColor;
  private EffectType effectType;
  private int fontType;

  public TextAttributes() {
  }

  public TextAttributes(Color foregroundColor, Color backgroundColor, Color effectColor, EffectType effectType, int fontType) {
    this.foregroundColor = foregroundColor;
    this.backgroundColor = backgroundColor;
    this.effectColor = effectColor;
    this.effectType = effectType;
    this.fontType = fontType;
  }

  public Color getForegroundColor() {
    return foregroundColor;
  }

  public void setForegroundColor(Color color) {
    foregroundColor = color;
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(Color color) {
    backgroundColor = color;
  }

  public Color getEffectColor() {
    return effectColor;
  }

  public EffectType getEffectType() {
    return effectType;
  }

  public int getFontType() {
    return fontType;
  }

  public void setFontType(int fontType) {
    this.fontType = fontType;
  }
}
