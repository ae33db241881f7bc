// Stand-in for the bundled Markdown plug-in's syntax highlighter: lexes Markdown for highlighting; styles are not painted here.
package org.intellij.plugins.markdown.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.lexer.MarkdownToplevelLexer;

public class MarkdownSyntaxHighlighter implements SyntaxHighlighter {
  @Override
  public Lexer getHighlightingLexer() {
    return new MarkdownToplevelLexer();
  }

  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    return new TextAttributesKey[0];
  }
}
