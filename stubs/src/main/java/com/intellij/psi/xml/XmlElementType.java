// Stand-in for the host platform's XmlElementType: the kinds of composite elements of an XML tree.
package com.intellij.psi.xml;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

public interface XmlElementType {
  IFileElementType XML_FILE = new IFileElementType("XML_FILE", XMLLanguage.INSTANCE);
  IElementType XML_DOCUMENT = type("XML_DOCUMENT");
  IElementType XML_PROLOG = type("XML_PROLOG");
  IElementType XML_DOCTYPE = type("XML_DOCTYPE");
  IElementType XML_PROCESSING_INSTRUCTION = type("XML_PROCESSING_INSTRUCTION");
  IElementType XML_TAG = type("XML_TAG");
  IElementType HTML_TAG = type("HTML_TAG");
  IElementType XML_ATTRIBUTE = type("XML_ATTRIBUTE");
  IElementType XML_ATTRIBUTE_VALUE = type("XML_ATTRIBUTE_VALUE");
  IElementType XML_TEXT = type("XML_TEXT");
  IElementType XML_CDATA = type("XML_CDATA");
  IElementType XML_COMMENT = type("XML_COMMENT");
  IElementType XML_ENTITY_REF = type("XML_ENTITY_REF");

  private static IElementType type(String name) {
    return new IElementType(name, XMLLanguage.INSTANCE);
  }
}
