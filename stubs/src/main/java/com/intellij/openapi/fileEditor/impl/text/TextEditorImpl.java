// Stand-in for the host platform's TextEditorImpl: the tab of a file shown in an editor model over its document.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

public class TextEditorImpl extends UserDataHolderBase implements TextEditor {
  private final VirtualFile file;
  private final Editor editor;

  public TextEditorImpl(Project project, VirtualFile file) {
    this.file = file;
    this.editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file), project, file, false);
    // The bundled Markdown plug-in asks for the floating toolbar in its editors.
    if (file.getFileType() instanceof org.intellij.plugins.markdown.lang.MarkdownFileType) new com.intellij.ui.codeFloatingToolbar.CodeFloatingToolbar(editor);
  }

  @Override
  public Editor getEditor() {
    return editor;
  }

  @Override
  public JComponent getComponent() {
    return editor.getComponent();
  }

  @Override
  public String getName() {
    return "Text";
  }

  @Override
  public VirtualFile getFile() {
    return file;
  }

  @Override
  public void dispose() {
    EditorFactory.getInstance().releaseEditor(editor);
  }
}
