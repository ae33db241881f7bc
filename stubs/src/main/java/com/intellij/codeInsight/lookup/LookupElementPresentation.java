// Stand-in for the host platform's LookupElementPresentation: how a completion variant is shown (texts, icon).
package com.intellij.codeInsight.lookup;

import javax.swing.Icon;
import java.awt.Color;

public class LookupElementPresentation {
  private String itemText;
  private String tailText;
  private String typeText;
  private Icon icon;
  private boolean itemTextBold;
  private Color itemTextForeground;

  public String getItemText() {
    return itemText;
  }

  public void setItemText(String itemText) {
    this.itemText = itemText;
  }

  public String getTailText() {
    return tailText;
  }

  public void setTailText(String tailText) {
    this.tailText = tailText;
  }

  /**
   * grayed is ignored and the text is only appended, unlike the platform's presentation, which
   * keeps it as a grayed tail fragment.
   */
  public void appendTailText(String text, boolean grayed) {
    tailText = tailText == null ? text : tailText + text;
  }

  public String getTypeText() {
    return typeText;
  }

  public void setTypeText(String typeText) {
    this.typeText = typeText;
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  public boolean isItemTextBold() {
    return itemTextBold;
  }

  public void setItemTextBold(boolean bold) {
    this.itemTextBold = bold;
  }

  public Color getItemTextForeground() {
    return itemTextForeground;
  }

  public void setItemTextForeground(Color color) {
    this.itemTextForeground = color;
  }
}
