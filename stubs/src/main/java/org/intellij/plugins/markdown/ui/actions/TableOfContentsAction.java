// Stand-in for the bundled Markdown plug-in's "generate table of contents" action (Markdown.GenerateTableOfContents): inserts at
// the caret a list of links to the headers of the Markdown file, indented by level.
package org.intellij.plugins.markdown.ui.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile;

import java.util.Locale;

public class TableOfContentsAction extends AnAction {
  public TableOfContentsAction() {
    super("Table of Contents");
  }

  /** Whether the event comes from the editor of a Markdown file, where this action and the image action are shown. */
  public static boolean inMarkdownEditor(AnActionEvent e) {
    return e.getData(CommonDataKeys.EDITOR) != null && e.getData(CommonDataKeys.PSI_FILE) instanceof MarkdownFile;
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(inMarkdownEditor(e));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor == null || !(e.getData(CommonDataKeys.PSI_FILE) instanceof MarkdownFile)) return;
    StringBuilder list = new StringBuilder();
    boolean fenced = false;
    for (String line : editor.getDocument().getText().split("\n")) {
      if (line.startsWith("```")) fenced = !fenced;
      int level = 0;
      while (level < line.length() && line.charAt(level) == '#') level++;
      if (fenced || level == 0 || level > 6 || level == line.length() || line.charAt(level) != ' ') continue;
      String title = line.substring(level).strip();
      String anchor = title.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N} _-]", "").replace(' ', '-');
      list.append("  ".repeat(level - 1)).append("- [").append(title).append("](#").append(anchor).append(")\n");
    }
    int offset = editor.getCaretModel().getOffset();
    WriteCommandAction.runWriteCommandAction(editor.getProject(), () -> editor.getDocument().insertString(offset, list));
  }
}
