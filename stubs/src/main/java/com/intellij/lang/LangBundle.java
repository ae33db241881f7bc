// Stand-in for the host platform's LangBundle: texts of the host's language support shown to users.
package com.intellij.lang;

import java.text.MessageFormat;
import java.util.Map;

public final class LangBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "tab.title.safe.delete.conflicts", "Safe Delete Conflicts");

  private LangBundle() {
  }

  public static String message(String key, Object... params) {
    String text = MESSAGES.getOrDefault(key, key);
    return params.length == 0 ? text : MessageFormat.format(text, params);
  }
}
