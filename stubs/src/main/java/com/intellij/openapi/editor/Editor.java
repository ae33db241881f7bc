// Stand-in for the host platform's Editor: a text editor of a document as a model (caret, selection, scrolling, folding,
// markup, settings); nothing is painted.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.UserDataHolder;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import java.awt.Point;

public interface Editor extends UserDataHolder {
  JComponent getComponent();

  JComponent getContentComponent();

  Document getDocument();

  Project getProject();

  VirtualFile getVirtualFile();

  CaretModel getCaretModel();

  SelectionModel getSelectionModel();

  ScrollingModel getScrollingModel();

  FoldingModel getFoldingModel();

  MarkupModel getMarkupModel();

  EditorSettings getSettings();

  EditorColorsScheme getColorsScheme();

  boolean isDisposed();

  boolean isViewer();

  int getLineHeight();

  LogicalPosition offsetToLogicalPosition(int offset);

  int logicalPositionToOffset(LogicalPosition position);

  LogicalPosition xyToLogicalPosition(Point point);

  VisualPosition offsetToVisualPosition(int offset);

  Point visualPositionToXY(VisualPosition position);

  Point logicalPositionToXY(LogicalPosition position);

  void addEditorMouseListener(EditorMouseListener listener);
}
