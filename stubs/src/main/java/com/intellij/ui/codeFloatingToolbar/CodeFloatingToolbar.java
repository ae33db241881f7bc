// Stand-in for the host platform's CodeFloatingToolbar: the floating toolbar of an editor's selection, which editors of languages
// that ask for one (Markdown) get; disposing it removes it from its editor.
package com.intellij.ui.codeFloatingToolbar;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Key;

public class CodeFloatingToolbar implements Disposable {
  private static final Key<CodeFloatingToolbar> KEY = Key.create("CodeFloatingToolbar");

  private final Editor editor;

  public CodeFloatingToolbar(Editor editor) {
    this.editor = editor;
    editor.putUserData(KEY, this);
  }

  public static CodeFloatingToolbar getToolbar(Editor editor) {
    return editor == null ? null : editor.getUserData(KEY);
  }

  @Override
  public void dispose() {
    editor.putUserData(KEY, null);
  }
}
