// Stand-in for the host platform's KeyboardShortcut: one or two keystrokes.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public final class KeyboardShortcut extends Shortcut {
  private final KeyStroke firstKeyStroke;
  private final KeyStroke secondKeyStroke;

  public KeyboardShortcut(KeyStroke firstKeyStroke, KeyStroke secondKeyStroke) {
    this.firstKeyStroke = firstKeyStroke;
    this.secondKeyStroke = secondKeyStroke;
  }

  /** A keystroke in {@link KeyStroke#getKeyStroke(String)} form, e.g. "control alt C". */
  public static KeyboardShortcut fromString(String s) {
    KeyStroke keyStroke = KeyStroke.getKeyStroke(s);
    if (keyStroke == null) throw new IllegalArgumentException("Invalid shortcut: " + s);
    return new KeyboardShortcut(keyStroke, null);
  }

  public KeyStroke getFirstKeyStroke() {
    return firstKeyStroke;
  }

  public KeyStroke getSecondKeyStroke() {
    return secondKeyStroke;
  }

  @Override
  public String toString() {
    return secondKeyStroke == null ? firstKeyStroke.toString() : firstKeyStroke + ", " + secondKeyStroke;
  }
}
