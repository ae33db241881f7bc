// Stand-in for the bundled Markdown plug-in's split editor: Markdown files open in a text editor beside a preview (its
// browser needs JCEF, which is not supported here, so the preview side stays empty).
package org.intellij.plugins.markdown.ui.preview;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileEditor.TextEditorWithPreviewProvider;
import com.intellij.openapi.fileEditor.impl.text.TextEditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import org.intellij.plugins.markdown.lang.MarkdownFileType;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class MarkdownEditorWithPreviewProvider extends TextEditorWithPreviewProvider {
  @Override
  public boolean accept(Project project, VirtualFile file) {
    return file.getFileType() instanceof MarkdownFileType;
  }

  @Override
  public FileEditor createEditor(Project project, VirtualFile file) {
    return new EditorWithPreview(new TextEditorImpl(project, file));
  }

  @Override
  public String getEditorTypeId() {
    return "split-provider[text-editor;markdown-preview-editor]";
  }

  /** The split editor: its text part is the tab's text editor. */
  public static final class EditorWithPreview extends UserDataHolderBase implements TextEditor {
    private final TextEditorImpl text;
    private final JSplitPane component;

    EditorWithPreview(TextEditorImpl text) {
      this.text = text;
      component = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, text.getComponent(), new JPanel());
    }

    public TextEditor getTextEditor() {
      return text;
    }

    @Override public Editor getEditor() { return text.getEditor(); }
    @Override public JComponent getComponent() { return component; }
    @Override public String getName() { return "Markdown editor with preview"; }
    @Override public VirtualFile getFile() { return text.getFile(); }
    @Override public void dispose() { text.dispose(); }
  }
}
