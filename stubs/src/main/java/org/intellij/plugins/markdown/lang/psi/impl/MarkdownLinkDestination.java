// Stand-in for the Markdown plug-in's MarkdownLinkDestination: the destination (URL or path) of a link or image.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownLinkDestination extends MarkdownCompositePsiElementBase {
  public MarkdownLinkDestination(IElementType type) {
    super(type);
  }

  /** The contributed references, then the host's file-path reference (see PathReferenceManager). */
  @Override
  public com.intellij.psi.PsiReference[] getReferences() {
    java.util.List<com.intellij.psi.PsiReference> references = new java.util.ArrayList<>(java.util.List.of(super.getReferences()));
    references.addAll(java.util.List.of(com.intellij.openapi.paths.PathReferenceManager.getInstance().createReferences(this, false)));
    return references.toArray(com.intellij.psi.PsiReference.EMPTY_ARRAY);
  }

  @Override
  protected void acceptMarkdown(MarkdownElementVisitor visitor) {
    visitor.visitLinkDestination(this);
  }
}
