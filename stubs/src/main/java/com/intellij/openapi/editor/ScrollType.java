// Stand-in for the host platform's ScrollType: how far an editor scrolls to show the caret.
package com.intellij.openapi.editor;

public enum ScrollType {
  RELATIVE, CENTER, MAKE_VISIBLE, CENTER_UP, CENTER_DOWN
}
