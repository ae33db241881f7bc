// Stand-in for the host platform's CaretListener: told when an editor's caret moves.
package com.intellij.openapi.editor.event;

public interface CaretListener {
  default void caretPositionChanged(CaretEvent event) {
  }
}
