// Stand-in for the host platform's FocusChangeListener: told when an editor gains or loses the focus.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;

public interface FocusChangeListener {
  default void focusGained(Editor editor) {
  }

  default void focusLost(Editor editor) {
  }
}
