// Stand-in for the host platform's KeymapUtil: the shortcut text of an action, from the keymap of the registered actions.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;
import java.util.Map;

public final class KeymapUtil {
  /** Default shortcuts of host actions the plug-in names. */
  private static final Map<String, String> HOST_SHORTCUTS = Map.of("CodeCompletion", "ctrl SPACE");

  /** The text of the action's first keyboard shortcut, or "" when it has none. */
  public static String getFirstKeyboardShortcutText(String actionId) {
    AnAction action = ActionManager.getInstance().getAction(actionId);
    if (action != null) {
      for (Shortcut shortcut : action.getShortcutSet().getShortcuts()) {
        if (shortcut instanceof KeyboardShortcut keyboard) return getKeystrokeText(keyboard.getFirstKeyStroke());
      }
    }
    String fallback = HOST_SHORTCUTS.get(actionId);
    return fallback == null ? "" : getKeystrokeText(KeyStroke.getKeyStroke(fallback));
  }

  public static String getKeystrokeText(KeyStroke keyStroke) {
    if (keyStroke == null) return "";
    String modifiers = InputEvent.getModifiersExText(keyStroke.getModifiers());
    String key = KeyEvent.getKeyText(keyStroke.getKeyCode());
    return modifiers.isEmpty() ? key : modifiers + "+" + key;
  }
}
