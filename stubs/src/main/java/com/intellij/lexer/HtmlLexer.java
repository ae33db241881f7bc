// Stand-in for the host platform's HtmlLexer: the tokens of HTML text, taken from the leaves of the stand-in's markup parser.
package com.intellij.lexer;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.xml.XmlParser;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public class HtmlLexer extends Lexer {
  private CharSequence buffer = "";
  private int bufferEnd;
  private final List<int[]> ranges = new ArrayList<>();
  private final List<IElementType> types = new ArrayList<>();
  private int index;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    this.buffer = buffer;
    this.bufferEnd = endOffset;
    ranges.clear();
    types.clear();
    collectLeaves(XmlParser.parseDocument(buffer.subSequence(startOffset, endOffset).toString(), HTMLLanguage.INSTANCE), startOffset);
    index = 0;
  }

  /** Adds the leaves below the element in text order; returns the offset after it. */
  private int collectLeaves(PsiElement element, int offset) {
    if (element.getFirstChild() == null) {
      if (element.getTextLength() > 0) {
        ranges.add(new int[]{offset, offset + element.getTextLength()});
        types.add(element.getNode().getElementType());
      }
      return offset + element.getTextLength();
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) offset = collectLeaves(child, offset);
    return offset;
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    return index < types.size() ? types.get(index) : null;
  }

  @Override
  public int getTokenStart() {
    return index < ranges.size() ? ranges.get(index)[0] : bufferEnd;
  }

  @Override
  public int getTokenEnd() {
    return index < ranges.size() ? ranges.get(index)[1] : bufferEnd;
  }

  @Override
  public void advance() {
    index++;
  }

  @Override
  public CharSequence getBufferSequence() {
    return buffer;
  }

  @Override
  public int getBufferEnd() {
    return bufferEnd;
  }
}
