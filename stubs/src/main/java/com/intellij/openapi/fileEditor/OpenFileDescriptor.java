// Stand-in for the host platform's OpenFileDescriptor: a place in a file (offset, or line and column) to open and go to.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public class OpenFileDescriptor implements Navigatable {
  private final Project project;
  private final VirtualFile file;
  private final int offset;
  private final int line;
  private final int column;

  public OpenFileDescriptor(Project project, VirtualFile file) {
    this(project, file, -1, -1, -1);
  }

  public OpenFileDescriptor(Project project, VirtualFile file, int offset) {
    this(project, file, offset, -1, -1);
  }

  public OpenFileDescriptor(Project project, VirtualFile file, int line, int column) {
    this(project, file, -1, line, column);
  }

  private OpenFileDescriptor(Project project, VirtualFile file, int offset, int line, int column) {
    this.project = project;
    this.file = file;
    this.offset = offset;
    this.line = line;
    this.column = column;
  }

  public Project getProject() {
    return project;
  }

  public VirtualFile getFile() {
    return file;
  }

  public int getOffset() {
    return offset;
  }

  public int getLine() {
    return line;
  }

  public int getColumn() {
    return column;
  }

  @Override
  public void navigate(boolean requestFocus) {
    FileEditorManager.getInstance(project).openTextEditor(this, requestFocus);
  }

  public boolean navigateInEditor(Project project, boolean requestFocus) {
    return FileEditorManager.getInstance(project).openTextEditor(this, requestFocus) != null;
  }

  /** Moves the editor's caret to this place and scrolls to it. */
  public void navigateIn(Editor editor) {
    // When the platform moves the caret here, it also clears the selection and unfolds the caret's
    // line; this stub only moves the caret and scrolls.
    if (offset >= 0) editor.getCaretModel().moveToOffset(Math.min(offset, editor.getDocument().getTextLength()));
    else if (line >= 0) editor.getCaretModel().moveToOffset(editor.logicalPositionToOffset(new LogicalPosition(line, Math.max(column, 0))));
    else return;
    editor.getScrollingModel().scrollToCaret(ScrollType.CENTER);
  }

  @Override
  public boolean canNavigate() {
    return file != null && file.isValid();
  }

  @Override
  public boolean canNavigateToSource() {
    return canNavigate();
  }
}
