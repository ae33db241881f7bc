// Stand-in for the host platform's HintManager: shows hints over an editor (printed to stderr here).
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;

public class HintManager {
  private static final HintManager INSTANCE = new HintManager();

  public static HintManager getInstance() {
    return INSTANCE;
  }

  public void showErrorHint(Editor editor, String text) {
    System.err.println("[error hint] " + text);
  }

  public void showInformationHint(Editor editor, String text) {
    System.err.println("[hint] " + text);
  }
}
