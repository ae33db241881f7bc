// Stand-in for the host platform's DiffEditorViewerFileEditor: the editor tab of a diff file, showing its diff viewer.
package com.intellij.diff.editor;

import com.intellij.diff.impl.DiffEditorViewer;
import com.intellij.diff.impl.DiffRequestProcessor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

public class DiffEditorViewerFileEditor extends UserDataHolderBase implements FileEditor {
  private final ChainDiffVirtualFile file;
  private final DiffEditorViewer editorViewer;

  public DiffEditorViewerFileEditor(Project project, ChainDiffVirtualFile file) {
    this.file = file;
    this.editorViewer = new DiffRequestProcessor(project, file.getChain());
    Disposer.register(this, editorViewer);
  }

  public DiffEditorViewer getEditorViewer() {
    return editorViewer;
  }

  @Override
  public JComponent getComponent() {
    return editorViewer.getComponent();
  }

  @Override
  public String getName() {
    return file.getName();
  }

  @Override
  public VirtualFile getFile() {
    return file;
  }

  @Override
  public void dispose() {
  }
}
