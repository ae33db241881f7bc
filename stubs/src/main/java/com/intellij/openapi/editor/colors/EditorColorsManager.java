// Stand-in for the host platform's EditorColorsManager: the global color scheme (light unless the system property
// stub.dark.editor is true) and the topic that announces scheme changes.
package com.intellij.openapi.editor.colors;

import com.intellij.util.messages.Topic;

public final class EditorColorsManager {
  public static final Topic<EditorColorsListener> TOPIC = new Topic<>(EditorColorsListener.class);
  private static final EditorColorsManager INSTANCE = new EditorColorsManager();
  private final EditorColorsScheme scheme = new EditorColorsScheme("Default", Boolean.getBoolean("stub.dark.editor"));

  public static EditorColorsManager getInstance() {
    return INSTANCE;
  }

  public EditorColorsScheme getGlobalScheme() {
    return scheme;
  }

  public boolean isDarkEditor() {
    return scheme.isDark();
  }
}
