// Stand-in for the host platform's TextAttributesKey: the name of a highlighting style, falling back to another key.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TextAttributesKey {
  private static final Map<String, TextAttributesKey> KEYS = new ConcurrentHashMap<>();
  private final String externalName;
  private final TextAttributesKey fallbackAttributeKey;
  private final TextAttributes defaultAttributes;

  private TextAttributesKey(String externalName, TextAttributesKey fallback, TextAttributes defaultAttributes) {
    this.externalName = externalName;
    this.fallbackAttributeKey = fallback;
    this.defaultAttributes = defaultAttributes;
  }

  public static TextAttributesKey createTextAttributesKey(String externalName) {
    return KEYS.computeIfAbsent(externalName, name -> new TextAttributesKey(name, null, null));
  }

  public static TextAttributesKey createTextAttributesKey(String externalName, TextAttributesKey fallbackAttributeKey) {
    return KEYS.computeIfAbsent(externalName, name -> new TextAttributesKey(name, fallbackAttributeKey, null));
  }

  public static TextAttributesKey createTextAttributesKey(String externalName, TextAttributes defaultAttributes) {
    return KEYS.computeIfAbsent(externalName, name -> new TextAttributesKey(name, null, defaultAttributes));
  }

  public String getExternalName() {
    return externalName;
  }

  public TextAttributesKey getFallbackAttributeKey() {
    return fallbackAttributeKey;
  }

  public TextAttributes getDefaultAttributes() {
    return defaultAttributes != null ? defaultAttributes : fallbackAttributeKey != null ? fallbackAttributeKey.getDefaultAttributes() : null;
  }

  @Override
  public String toString() {
    return externalName;
  }
}
