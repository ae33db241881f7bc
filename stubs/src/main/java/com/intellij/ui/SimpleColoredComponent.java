// Stand-in for the host platform's SimpleColoredComponent: a label made of text fragments with attributes and an icon (shown as one plain JLabel text here).
package com.intellij.ui;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

public class SimpleColoredComponent extends JLabel implements ColoredTextContainer {
  protected final Insets ipad = new Insets(1, 2, 1, 2);
  private final List<String> fragments = new ArrayList<>();
  private boolean iconOpaque;
  private boolean focusBorderAroundIcon;

  @Override
  public void append(String fragment, SimpleTextAttributes attributes) {
    // The attributes are dropped and all fragments merge into one plain label text, whereas the
    // platform paints each fragment in its own style and colour.
    fragments.add(fragment);
    setText(String.join("", fragments));
  }

  public void append(String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public void clear() {
    fragments.clear();
    setText("");
    setIcon(null);
  }

  public CharSequence getCharSequence(boolean mainOnly) {
    return String.join("", fragments);
  }

  public void setIconOnTheRight(boolean iconOnTheRight) {
    setHorizontalTextPosition(iconOnTheRight ? SwingConstants.LEFT : SwingConstants.RIGHT);
  }

  public boolean isIconOpaque() {
    return iconOpaque;
  }

  public void setIconOpaque(boolean iconOpaque) {
    this.iconOpaque = iconOpaque;
  }

  public boolean isFocusBorderAroundIcon() {
    return focusBorderAroundIcon;
  }

  public void setFocusBorderAroundIcon(boolean focusBorderAroundIcon) {
    this.focusBorderAroundIcon = focusBorderAroundIcon;
  }

  protected void doPaintIcon(Graphics2D g, Icon icon, int offset) {
    icon.paintIcon(this, g, offset, (getHeight() - icon.getIconHeight()) / 2);
  }
}
