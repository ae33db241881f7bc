// Stand-in for the bundled Markdown plug-in's "insert image" action: asks for the image in the image dialog and inserts its
// Markdown at the caret.
package org.intellij.plugins.markdown.ui.actions.styling;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import org.intellij.plugins.markdown.images.MarkdownImagesBundle;
import org.intellij.plugins.markdown.images.editor.ConfigureImageDialog;
import org.intellij.plugins.markdown.ui.actions.TableOfContentsAction;

public class InsertImageAction extends AnAction {
  public InsertImageAction() {
    super(MarkdownImagesBundle.message("action.org.intellij.plugins.markdown.ui.actions.styling.InsertImageAction.insert.popup.text"));
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(TableOfContentsAction.inMarkdownEditor(e));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor == null) return;
    new ConfigureImageDialog(editor.getProject(), MarkdownImagesBundle.message("markdown.insert.image.dialog.title")).show(image -> {
      String title = image.getTitle().isEmpty() ? "" : " \"" + image.getTitle() + "\"";
      int offset = editor.getCaretModel().getOffset();
      WriteCommandAction.runWriteCommandAction(editor.getProject(), () -> editor.getDocument()
        .insertString(offset, "![" + image.getDescription() + "](" + image.getPath() + title + ")"));
    });
  }
}
