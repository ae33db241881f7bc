// Stand-in for the Markdown plug-in's MarkdownPsiElement: any composite element of a Markdown file's tree.
package org.intellij.plugins.markdown.lang.psi;

import com.intellij.psi.PsiElement;

public interface MarkdownPsiElement extends PsiElement {
}
