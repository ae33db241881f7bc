// Stand-in for the host platform's XmlAttribute: a name="value" pair of a tag.
package com.intellij.psi.xml;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiNamedElement;

public interface XmlAttribute extends XmlElement, PsiNamedElement {
  XmlAttribute[] EMPTY_ARRAY = new XmlAttribute[0];

  @Override
  String getName();

  String getLocalName();

  String getNamespace();

  String getNamespacePrefix();

  @Override
  XmlTag getParent();

  /** The value with entity references decoded; null when the attribute has no value. */
  String getValue();

  String getDisplayValue();

  XmlAttributeValue getValueElement();

  /** The token of the attribute's name. */
  XmlElement getNameElement();

  void setValue(String value);

  /** The range of the value's text (without quotes) within the attribute. */
  TextRange getValueTextRange();

  boolean isNamespaceDeclaration();
}
