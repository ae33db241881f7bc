// Stand-in for the host platform's EditorEx: an editor with its highlighter, file, popup handler and focus listeners.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.impl.ContextMenuPopupHandler;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JScrollPane;
import javax.swing.border.Border;
import java.awt.Color;

public interface EditorEx extends Editor {
  @Override
  EditorMarkupModel getMarkupModel();

  EditorHighlighter getHighlighter();

  void setHighlighter(EditorHighlighter highlighter);

  void setFile(VirtualFile file);

  void setViewer(boolean isViewer);

  void setBorder(Border border);

  JScrollPane getScrollPane();

  Color getBackgroundColor();

  void setBackgroundColor(Color color);

  void installPopupHandler(ContextMenuPopupHandler popupHandler);

  void addFocusListener(FocusChangeListener listener);
}
