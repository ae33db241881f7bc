// Stand-in for the Markdown plug-in's MarkdownPsiElementFactory: makes Markdown elements from text.
package org.intellij.plugins.markdown.lang.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import org.intellij.plugins.markdown.lang.MarkdownLanguage;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeader;

public final class MarkdownPsiElementFactory {
  private MarkdownPsiElementFactory() {
  }

  public static MarkdownFile createFile(Project project, String text) {
    return (MarkdownFile)PsiFileFactory.getInstance(project).createFileFromText("dummy.md", MarkdownLanguage.INSTANCE, text);
  }

  /** A header of the level ('#' marks) with the text. */
  public static MarkdownHeader createHeader(Project project, String text, int level) {
    return PsiTreeUtil.findChildOfType(createFile(project, "#".repeat(level) + " " + text), MarkdownHeader.class);
  }

  /** A header written with the text (its marks included). */
  public static MarkdownHeader createHeader(Project project, String text) {
    return PsiTreeUtil.findChildOfType(createFile(project, text), MarkdownHeader.class);
  }
}
