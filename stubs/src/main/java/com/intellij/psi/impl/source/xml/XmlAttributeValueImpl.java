// Stand-in for the host platform's XmlAttributeValueImpl: an attribute's value with its quotes.
package com.intellij.psi.impl.source.xml;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.PsiTreeNode;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTokenType;

public class XmlAttributeValueImpl extends CompositePsiElement implements XmlAttributeValue {
  public XmlAttributeValueImpl() {
    super(XmlElementType.XML_ATTRIBUTE_VALUE);
  }

  /** The text between the quotes, as written. */
  private String rawValue() {
    StringBuilder result = new StringBuilder();
    for (PsiTreeNode child : childNodes()) {
      if (child.getElementType() == XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN) result.append(child.getText());
    }
    return result.toString();
  }

  /**
   * Passes the text between the quotes through XmlTextCodec.decode, whereas the host's getValue
   * gives that text as written and leaves decoding to the attribute's getDisplayValue.
   */
  @Override
  public String getValue() {
    return XmlTextCodec.decode(rawValue());
  }

  @Override
  public TextRange getValueTextRange() {
    TextRange range = getTextRange();
    int start = range.getStartOffset();
    if (!childNodes().isEmpty() && childNodes().get(0).getElementType() == XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER) start++;
    return new TextRange(start, start + rawValue().length());
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof XmlElementVisitor xmlVisitor) xmlVisitor.visitXmlAttributeValue(this);
    else visitor.visitElement(this);
  }

  @Override
  public String toString() {
    return "XmlAttributeValue";
  }
}
