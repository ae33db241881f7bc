// Stand-in for the host platform's StatusText: the lines of text (some of them links) a component shows while it is empty.
package com.intellij.util.ui;

import com.intellij.ui.SimpleTextAttributes;

import javax.swing.Icon;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Only records fragments in this stub, so nothing is painted and no listener runs on a click,
 * while the platform's StatusText draws onto its owner component and runs the listener of a
 * clicked link fragment.
 */
public class StatusText {
  /** One fragment: its text, attributes and the listener a click on it runs (null when it is plain text). */
  public record Fragment(Icon icon, String text, SimpleTextAttributes attributes, ActionListener listener, boolean newLine) {
  }

  private final List<Fragment> fragments = new ArrayList<>();
  private Font font;

  public String getText() {
    StringBuilder sb = new StringBuilder();
    for (Fragment f : fragments) {
      if (f.newLine() && sb.length() > 0) sb.append('\n');
      sb.append(f.text());
    }
    return sb.toString();
  }

  public StatusText setText(String text) {
    fragments.clear();
    return appendText(text);
  }

  public StatusText appendText(String text) {
    return appendText(text, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public StatusText appendText(String text, SimpleTextAttributes attributes) {
    return appendText(text, attributes, null);
  }

  public StatusText appendText(String text, SimpleTextAttributes attributes, ActionListener listener) {
    fragments.add(new Fragment(null, text, attributes, listener, false));
    return this;
  }

  public StatusText appendLine(String text) {
    return appendLine(text, SimpleTextAttributes.REGULAR_ATTRIBUTES, null);
  }

  public StatusText appendLine(String text, SimpleTextAttributes attributes, ActionListener listener) {
    return appendLine(null, text, attributes, listener);
  }

  public StatusText appendLine(Icon icon, String text, SimpleTextAttributes attributes, ActionListener listener) {
    fragments.add(new Fragment(icon, text, attributes, listener, true));
    return this;
  }

  public StatusText clear() {
    fragments.clear();
    return this;
  }

  public List<Fragment> getFragments() {
    return List.copyOf(fragments);
  }

  public Font getFont() {
    return font;
  }

  public void setFont(Font font) {
    this.font = font;
  }

  @Override
  public String toString() {
    return getText();
  }
}
