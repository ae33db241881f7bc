// Stand-in for the host platform's HtmlLexer: the tokens of HTML text, taken from the leaves of the stand-in's markup parser.
package com.intellij.lexer;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.xml.XmlParser;

public class HtmlLexer extends TokenListLexer {
  @Override
  protected void addTokens(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    collectLeaves(XmlParser.parseDocument(buffer.subSequence(startOffset, endOffset).toString(), HTMLLanguage.INSTANCE), startOffset);
  }

  /** Adds the leaves below the element in text order; returns the offset after it. */
  private int collectLeaves(PsiElement element, int offset) {
    if (element.getFirstChild() == null) {
      if (element.getTextLength() > 0) addToken(offset, offset + element.getTextLength(), element.getNode().getElementType());
      return offset + element.getTextLength();
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) offset = collectLeaves(child, offset);
    return offset;
  }
}
