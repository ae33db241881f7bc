// Stand-in for the host platform's AnalysisBundle: the messages of code analysis.
package com.intellij.analysis;

import java.text.MessageFormat;
import java.util.Map;

public final class AnalysisBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "error.cannot.resolve.default.message", "Cannot resolve symbol ''{0}''");

  private AnalysisBundle() {
  }

  public static String message(String key, Object... params) {
    String pattern = MESSAGES.get(key);
    return pattern == null ? key : MessageFormat.format(pattern, params);
  }
}
