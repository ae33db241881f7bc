// Stand-in for the Markdown plug-in's MarkdownHeader: a header, ATX (#) or Setext (underlined).
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;

public class MarkdownHeader extends MarkdownCompositePsiElementBase {
  public MarkdownHeader(IElementType type) {
    super(type);
  }

  /** 1 to 6. */
  public int getLevel() {
    String name = getElementType().getDebugName();
    return name.startsWith("ATX_") || name.startsWith("SETEXT_") ? Integer.parseInt(name.substring(name.indexOf('_') + 1)) : 0;
  }

  /** The anchor a header gets in HTML: its text in lower case, spaces made '-', other punctuation dropped. */
  public String getAnchorText() {
    String name = getName();
    if (name == null) return null;
    return name.toLowerCase(java.util.Locale.ROOT).replaceAll("[^\\p{L}\\p{N}\\s_-]", "").trim().replaceAll("\\s", "-");
  }

  public MarkdownHeaderContent getContentElement() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, MarkdownHeaderContent.class);
  }

  public String getName() {
    MarkdownHeaderContent content = getContentElement();
    return content == null ? null : content.getText().trim();
  }

  @Override
  protected void acceptMarkdown(MarkdownElementVisitor visitor) {
    visitor.visitHeader(this);
  }
}
