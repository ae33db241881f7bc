// Stand-in for the host platform's XmlTagValue implementation: the content of a tag, read from and written to its nodes.
package com.intellij.psi.impl.source.xml;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.tree.PsiTreeNode;
import com.intellij.psi.xml.XmlEntityRef;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.psi.xml.XmlTagValue;
import com.intellij.psi.xml.XmlText;

import java.util.ArrayList;
import java.util.List;

final class XmlTagValueImpl implements XmlTagValue {
  private final XmlTagImpl tag;

  XmlTagValueImpl(XmlTagImpl tag) {
    this.tag = tag;
  }

  @Override
  public XmlTagChild[] getChildren() {
    List<XmlTagChild> result = new ArrayList<>();
    for (PsiTreeNode node : tag.contentNodes()) {
      if (node instanceof XmlTagChild child) result.add(child);
    }
    return result.toArray(XmlTagChild.EMPTY_ARRAY);
  }

  @Override
  public XmlText[] getTextElements() {
    List<XmlText> result = new ArrayList<>();
    for (PsiTreeNode node : tag.contentNodes()) {
      if (node instanceof XmlText text) result.add(text);
    }
    return result.toArray(new XmlText[0]);
  }

  @Override
  public String getText() {
    StringBuilder result = new StringBuilder();
    for (PsiTreeNode node : tag.contentNodes()) result.append(node.getText());
    return result.toString();
  }

  @Override
  public TextRange getTextRange() {
    int start = tag.startTagEndIndex();
    if (start < 0) {
      int end = tag.getTextRange().getEndOffset();
      return new TextRange(end, end);
    }
    int from = tag.childNodes().get(start).getTextRange().getEndOffset();
    return new TextRange(from, from + getText().length());
  }

  @Override
  public String getTrimmedText() {
    StringBuilder result = new StringBuilder();
    for (PsiTreeNode node : tag.contentNodes()) {
      if (node instanceof XmlText text) result.append(text.getValue());
      else if (node instanceof XmlEntityRef) result.append(XmlTextCodec.decode(node.getText()));
    }
    return result.toString().trim();
  }

  @Override
  public void setText(String value) {
    tag.replaceContent(XmlTextCodec.escapeText(value));
  }

  @Override
  public void setEscapedValue(String value) {
    tag.replaceContent(value);
  }

  @Override
  public boolean hasCDATA() {
    // The host checks only for CDATA child nodes of the tag's text elements, while this stub
    // searches the text of every content node, comments and nested tags included, for the CDATA
    // opening.
    for (PsiTreeNode node : tag.contentNodes()) {
      if (node.getText().contains("<![CDATA[")) return true;
    }
    return false;
  }
}
