// Stand-in for the host platform's XmlTokenType: the kinds of tokens of XML markup.
package com.intellij.psi.xml;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.tree.IElementType;

public interface XmlTokenType {
  IElementType XML_START_TAG_START = token("XML_START_TAG_START");
  IElementType XML_END_TAG_START = token("XML_END_TAG_START");
  IElementType XML_TAG_END = token("XML_TAG_END");
  IElementType XML_EMPTY_ELEMENT_END = token("XML_EMPTY_ELEMENT_END");
  IElementType XML_NAME = token("XML_NAME");
  IElementType XML_TAG_NAME = token("XML_TAG_NAME");
  IElementType XML_EQ = token("XML_EQ");
  IElementType XML_ATTRIBUTE_VALUE_START_DELIMITER = token("XML_ATTRIBUTE_VALUE_START_DELIMITER");
  IElementType XML_ATTRIBUTE_VALUE_TOKEN = token("XML_ATTRIBUTE_VALUE_TOKEN");
  IElementType XML_ATTRIBUTE_VALUE_END_DELIMITER = token("XML_ATTRIBUTE_VALUE_END_DELIMITER");
  IElementType XML_DATA_CHARACTERS = token("XML_DATA_CHARACTERS");
  /**
   * In the platform this constant is TokenType.WHITE_SPACE, the general whitespace type; here it
   * is a separate XML token, so checks against TokenType.WHITE_SPACE will not match it.
   */
  IElementType XML_WHITE_SPACE = token("XML_WHITE_SPACE");
  IElementType XML_REAL_WHITE_SPACE = token("XML_REAL_WHITE_SPACE");
  IElementType XML_CHAR_ENTITY_REF = token("XML_CHAR_ENTITY_REF");
  IElementType XML_ENTITY_REF_TOKEN = token("XML_ENTITY_REF_TOKEN");
  IElementType XML_COMMENT_START = token("XML_COMMENT_START");
  IElementType XML_COMMENT_CHARACTERS = token("XML_COMMENT_CHARACTERS");
  IElementType XML_COMMENT_END = token("XML_COMMENT_END");
  IElementType XML_CDATA_START = token("XML_CDATA_START");
  IElementType XML_CDATA_END = token("XML_CDATA_END");
  IElementType XML_PI_START = token("XML_PI_START");
  IElementType XML_PI_END = token("XML_PI_END");
  IElementType XML_PI_TARGET = token("XML_PI_TARGET");
  IElementType XML_DOCTYPE_START = token("XML_DOCTYPE_START");
  IElementType XML_DOCTYPE_END = token("XML_DOCTYPE_END");
  IElementType XML_BAD_CHARACTER = token("XML_BAD_CHARACTER");

  private static IElementType token(String name) {
    return new IElementType(name, XMLLanguage.INSTANCE);
  }
}
