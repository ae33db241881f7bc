// Stand-in for the bundled Markdown plug-in's index pattern builder: which Markdown tokens are comments (for TODO scanning).
package org.intellij.plugins.markdown.highlighting;

import com.intellij.psi.tree.TokenSet;
import org.intellij.plugins.markdown.lang.MarkdownTokenTypes;

public final class MarkdownIndexPatternBuilder {
  private MarkdownIndexPatternBuilder() {
  }

  /** Comments in Markdown are HTML comments: they come as HTML blocks or inline HTML. */
  public static final TokenSet COMMENT_TOKEN_SET = TokenSet.create(MarkdownTokenTypes.HTML_BLOCK_CONTENT, MarkdownTokenTypes.HTML_TAG);
}
