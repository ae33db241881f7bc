// Stand-in for the host platform's XmlTagValue: the content of a tag between its start and end tags.
package com.intellij.psi.xml;

import com.intellij.openapi.util.TextRange;

public interface XmlTagValue {
  XmlTagChild[] getChildren();

  XmlText[] getTextElements();

  /** The content as written. */
  String getText();

  TextRange getTextRange();

  /** The text of the content's text elements, entities decoded, trimmed. */
  String getTrimmedText();

  /** Replaces the content by the text (markup in it is escaped). */
  void setText(String value);

  /** Replaces the content by the text as written (markup in it becomes elements). */
  void setEscapedValue(String value);

  boolean hasCDATA();
}
