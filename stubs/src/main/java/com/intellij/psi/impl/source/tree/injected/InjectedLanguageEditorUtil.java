// Stand-in for the host platform's InjectedLanguageEditorUtil: there are no editors of injected fragments here, so an
// editor is its own top-level editor.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.openapi.editor.Editor;

public final class InjectedLanguageEditorUtil {
  private InjectedLanguageEditorUtil() {
  }

  public static Editor getTopLevelEditor(Editor editor) {
    return editor;
  }
}
