// Stand-in for the host platform's EditorMouseListener: told of mouse clicks over an editor.
package com.intellij.openapi.editor.event;

public interface EditorMouseListener {
  default void mousePressed(EditorMouseEvent event) {
  }

  default void mouseClicked(EditorMouseEvent event) {
  }

  default void mouseReleased(EditorMouseEvent event) {
  }
}
