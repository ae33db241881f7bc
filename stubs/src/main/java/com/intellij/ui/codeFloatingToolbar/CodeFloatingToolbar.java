// Stand-in for the host platform's CodeFloatingToolbar: the floating toolbar of an editor's selection; no editor shows one here, so none is found.
package com.intellij.ui.codeFloatingToolbar;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Key;

public class CodeFloatingToolbar implements Disposable {
  private static final Key<CodeFloatingToolbar> KEY = Key.create("CodeFloatingToolbar");

  public static CodeFloatingToolbar getToolbar(Editor editor) {
    return editor == null ? null : editor.getUserData(KEY);
  }

  @Override
  public void dispose() {
  }
}
