// Stand-in for the host platform's XmlAttributeValuePattern: conditions on the value of an XML attribute.
package com.intellij.patterns;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ProcessingContext;

import java.util.List;

public class XmlAttributeValuePattern extends PsiElementPattern<XmlAttributeValue, XmlAttributeValuePattern> {
  protected XmlAttributeValuePattern() {
    super(XmlAttributeValue.class);
  }

  /** The value of an attribute with one of these local names. */
  public XmlAttributeValuePattern withLocalName(String... names) {
    List<String> list = List.of(names);
    return with(new PatternCondition<XmlAttributeValue>("withLocalName") {
      @Override
      public boolean accepts(XmlAttributeValue value, ProcessingContext context) {
        return value.getParent() instanceof XmlAttribute attribute && list.contains(attribute.getLocalName());
      }
    });
  }

  public XmlAttributeValuePattern withValue(ElementPattern<String> valuePattern) {
    return with(new PatternCondition<XmlAttributeValue>("withValue") {
      @Override
      public boolean accepts(XmlAttributeValue value, ProcessingContext context) {
        return valuePattern.accepts(value.getValue(), context);
      }
    });
  }
}
