// Stand-in for the host platform's HtmlFileHighlighter: the highlighting styles of HTML tokens (no styles here: nothing
// is painted).
package com.intellij.ide.highlighter;

import com.intellij.lexer.HtmlLexer;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;

public class HtmlFileHighlighter implements SyntaxHighlighter {
  @Override
  public Lexer getHighlightingLexer() {
    return new HtmlLexer();
  }

  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    return new TextAttributesKey[0];
  }
}
