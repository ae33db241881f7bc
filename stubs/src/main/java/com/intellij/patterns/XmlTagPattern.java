// Stand-in for the host platform's XmlTagPattern: conditions on an XML tag and its attributes.
package com.intellij.patterns;

import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;

public class XmlTagPattern<Self extends XmlTagPattern<Self>> extends XmlNamedElementPattern<XmlTag, Self> {
  protected XmlTagPattern() {
    super(XmlTag.class);
  }

  @Override
  protected String getLocalName(XmlTag tag) {
    return tag.getLocalName();
  }

  @Override
  protected String getName(XmlTag tag) {
    return tag.getName();
  }

  public Self withAttributeValue(String attributeName, String attributeValue) {
    return with(new PatternCondition<XmlTag>("withAttributeValue") {
      @Override
      public boolean accepts(XmlTag tag, ProcessingContext context) {
        return attributeValue.equals(tag.getAttributeValue(attributeName));
      }
    });
  }

  public Self withAnyAttribute(String... attributeNames) {
    return with(new PatternCondition<XmlTag>("withAnyAttribute") {
      @Override
      public boolean accepts(XmlTag tag, ProcessingContext context) {
        for (String name : attributeNames) {
          if (tag.getAttribute(name) != null) return true;
        }
        return false;
      }
    });
  }

  /** A pattern of any XML tag. */
  public static class Capture extends XmlTagPattern<Capture> {
  }
}
