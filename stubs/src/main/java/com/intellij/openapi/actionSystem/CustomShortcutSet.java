// Stand-in for the host platform's CustomShortcutSet: a fixed list of shortcuts.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

/**
 * A fixed shortcut array; getShortcuts hands out copies.
 */
public class CustomShortcutSet implements ShortcutSet {
  public static final CustomShortcutSet EMPTY = new CustomShortcutSet();
  private final Shortcut[] shortcuts;

  public CustomShortcutSet(Shortcut... shortcuts) {
    this.shortcuts = shortcuts;
  }

  public CustomShortcutSet(int keyCode, int modifiers) {
    this(new KeyboardShortcut(KeyStroke.getKeyStroke(keyCode, modifiers), null));
  }

  @Override
  public Shortcut[] getShortcuts() {
    return shortcuts.clone();
  }
}
