// Stand-in for the shortcut library's shortcut: a sequence of keystrokes parsed from its written form.
package com.jetbrains.webhelp.shortcuttery.shortcuts;

import java.util.ArrayList;
import java.util.List;

public final class Shortcut {
  private static final String MAC_SYMBOLS = "⌘⌃⌥⇧";

  private final List<Keystroke> keystrokes;
  private final Key.Platform platform;

  private Shortcut(List<Keystroke> keystrokes, Key.Platform platform) {
    this.keystrokes = List.copyOf(keystrokes);
    this.platform = platform;
  }

  /**
   * Parses a written shortcut: keystrokes are separated by commas or spaces ("Ctrl+K, Ctrl+C", "Ctrl+K Ctrl+C"),
   * keys of one keystroke by '+' ("Ctrl+Shift+A"); on a Mac keyboard modifier symbols may stand without '+' ("⌘⇧A").
   */
  public static Shortcut fromString(String keys, Key.Platform platform) {
    List<Keystroke> result = new ArrayList<>();
    // "Ctrl + A" is one keystroke; a comma followed by a space, or a space, ends a keystroke ("Ctrl+," keeps its comma)
    String text = keys.trim().replaceAll("\\s*\\+\\s*(?=\\S)", "+");
    for (String stroke : text.split("\\s*,\\s+|\\s+")) {
      if (stroke.isEmpty()) continue;
      List<Key> parsed = parseKeystroke(stroke);
      if (!parsed.isEmpty()) result.add(new Keystroke(parsed));
    }
    return new Shortcut(result, platform);
  }

  private static List<Key> parseKeystroke(String stroke) {
    List<Key> keys = new ArrayList<>();
    // '+' alone or at the end stands for the plus key itself: "Ctrl++" is Ctrl and '+'
    List<String> names = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    for (int i = 0; i < stroke.length(); i++) {
      char c = stroke.charAt(i);
      if (c == '+' && current.length() > 0) {
        names.add(current.toString());
        current.setLength(0);
      }
      else if (MAC_SYMBOLS.indexOf(c) >= 0) {
        if (current.length() > 0) names.add(current.toString());
        current.setLength(0);
        names.add(String.valueOf(c));
      }
      else if (!(c == ' ' && current.length() == 0)) {
        current.append(c);
      }
    }
    if (current.length() > 0) names.add(current.toString());
    for (String name : names) {
      if (!name.isBlank()) keys.add(Key.fromName(name));
    }
    return keys;
  }

  public List<Keystroke> getKeystrokes() {
    return keystrokes;
  }

  public Key.Platform getPlatform() {
    return platform;
  }

  @Override
  public String toString() {
    return String.join(", ", keystrokes.stream().map(Keystroke::toString).toList());
  }
}
