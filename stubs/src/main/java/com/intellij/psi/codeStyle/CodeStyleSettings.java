// Stand-in for the host platform's CodeStyleSettings: the code style options in force (the host's defaults).
package com.intellij.psi.codeStyle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CodeStyleSettings {
  private final Map<Class<?>, CustomCodeStyleSettings> custom = new ConcurrentHashMap<>();

  /** The options of a language, with their default values. */
  @SuppressWarnings("unchecked")
  public <T extends CustomCodeStyleSettings> T getCustomSettings(Class<T> aClass) {
    return (T)custom.computeIfAbsent(aClass, c -> {
      try {
        return (CustomCodeStyleSettings)c.getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create " + c, e);
      }
    });
  }
}
