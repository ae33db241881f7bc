// Stand-in for the host platform's XmlAttributePattern: conditions on an XML attribute.
package com.intellij.patterns;

import com.intellij.psi.xml.XmlAttribute;

public class XmlAttributePattern extends XmlNamedElementPattern<XmlAttribute, XmlAttributePattern> {
  protected XmlAttributePattern() {
    super(XmlAttribute.class);
  }

  @Override
  protected String getLocalName(XmlAttribute attribute) {
    return attribute.getLocalName();
  }

  @Override
  protected String getName(XmlAttribute attribute) {
    return attribute.getName();
  }
}
