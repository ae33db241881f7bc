// Part of the stand-in for the host platform's XML support: escapes text for markup and decodes entity references.
package com.intellij.psi.impl.source.xml;

import java.util.Map;

public final class XmlTextCodec {
  private static final Map<String, String> ENTITIES = Map.of("lt", "<", "gt", ">", "amp", "&", "quot", "\"", "apos", "'", "nbsp", "\u00a0");

  private XmlTextCodec() {
  }

  public static String escapeText(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  public static String escapeAttribute(String text) {
    return escapeText(text).replace("\"", "&quot;");
  }

  /** Decodes the predefined entities and character references; other entity references stay as written. */
  public static String decode(String text) {
    if (text.indexOf('&') < 0) return text;
    StringBuilder result = new StringBuilder(text.length());
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      int semicolon = c == '&' ? text.indexOf(';', i) : -1;
      if (semicolon > i + 1) {
        String decoded = decodeEntity(text.substring(i + 1, semicolon));
        if (decoded != null) {
          result.append(decoded);
          i = semicolon + 1;
          continue;
        }
      }
      result.append(c);
      i++;
    }
    return result.toString();
  }

  /** The text of an entity by its name ("amp", "#169", "#xA9"), or null when it is not known. */
  static String decodeEntity(String name) {
    if (name.startsWith("#")) {
      try {
        int code = name.startsWith("#x") || name.startsWith("#X") ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
        return new String(Character.toChars(code));
      }
      catch (IllegalArgumentException e) {
        return null;
      }
    }
    return ENTITIES.get(name);
  }
}
