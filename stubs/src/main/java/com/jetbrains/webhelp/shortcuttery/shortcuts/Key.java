// Stand-in for the shortcut library's key: one key of a keystroke, known by a platform-independent id.
package com.jetbrains.webhelp.shortcuttery.shortcuts;

import java.util.Locale;
import java.util.Map;

/**
 * Turns a written key name into an id: it is trimmed and lower-cased with the root locale, a blank
 * name becomes a space, and ALIASES maps symbols and other spellings to one id. Keys are equal
 * when their ids are.
 */
public final class Key {
  /** The keyboard family a shortcut is written for. */
  public enum Platform {
    PC, MAC
  }

  private static final Map<String, String> ALIASES = Map.ofEntries(
    Map.entry("control", "ctrl"), Map.entry("ctl", "ctrl"), Map.entry("⌃", "ctrl"),
    Map.entry("cmd", "meta"), Map.entry("command", "meta"), Map.entry("⌘", "meta"), Map.entry("win", "meta"),
    Map.entry("option", "alt"), Map.entry("opt", "alt"), Map.entry("⌥", "alt"),
    Map.entry("⇧", "shift"),
    Map.entry("return", "enter"), Map.entry("⏎", "enter"), Map.entry("↩", "enter"),
    Map.entry("escape", "esc"), Map.entry("⎋", "esc"),
    Map.entry("del", "delete"), Map.entry("⌦", "delete"), Map.entry("⌫", "backspace"),
    Map.entry("↑", "up"), Map.entry("↓", "down"), Map.entry("←", "left"), Map.entry("→", "right"),
    Map.entry("↖", "home"), Map.entry("↘", "end"), Map.entry("⇞", "pageup"), Map.entry("⇟", "pagedown"),
    Map.entry("page up", "pageup"), Map.entry("page down", "pagedown"), Map.entry("pgup", "pageup"), Map.entry("pgdn", "pagedown"),
    Map.entry("⇥", "tab"), Map.entry("ins", "insert"), Map.entry("␣", "space"), Map.entry(" ", "space"));

  private final String id;

  private Key(String id) {
    this.id = id;
  }

  /** The key named by {@code name} as written in a shortcut ("Ctrl", "⌘", "Shift", "A", "F12" ...). */
  public static Key fromName(String name) {
    String lower = name.trim().toLowerCase(Locale.ROOT);
    if (lower.isEmpty()) lower = " ";
    return new Key(ALIASES.getOrDefault(lower, lower));
  }

  public String getId() {
    return id;
  }

  public boolean isModifier() {
    return id.equals("ctrl") || id.equals("alt") || id.equals("shift") || id.equals("meta");
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Key other && other.id.equals(id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public String toString() {
    return id;
  }
}
