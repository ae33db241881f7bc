// Stand-in for the host platform's HtmlFileHighlighter: the highlighting styles of HTML tokens (no styles here: nothing
// is painted).
package com.intellij.ide.highlighter;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;

public class HtmlFileHighlighter implements SyntaxHighlighter {
  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    return new TextAttributesKey[0];
  }
}
