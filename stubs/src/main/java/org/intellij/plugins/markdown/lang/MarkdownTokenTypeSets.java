// Stand-in for the Markdown plug-in's MarkdownTokenTypeSets: sets of Markdown element types.
package org.intellij.plugins.markdown.lang;

import com.intellij.psi.tree.TokenSet;

public interface MarkdownTokenTypeSets {
  /** Elements whose text holds inline markup (emphasis, links, code spans). */
  TokenSet INLINE_HOLDING_ELEMENT_TYPES = TokenSet.create(
    MarkdownElementTypes.PARAGRAPH, MarkdownTokenTypes.ATX_CONTENT, MarkdownTokenTypes.SETEXT_CONTENT, MarkdownElementTypes.LINK_TEXT,
    MarkdownElementTypes.LINK_LABEL, MarkdownElementTypes.LINK_TITLE, MarkdownTokenTypes.CELL);
}
