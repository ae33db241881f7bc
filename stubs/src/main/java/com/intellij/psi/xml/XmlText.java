// Stand-in for the host platform's XmlText: a run of text (and CDATA sections) in a tag's content.
package com.intellij.psi.xml;

public interface XmlText extends XmlTagChild {
  /** The text with entity references decoded and CDATA sections unwrapped. */
  String getValue();

  /** Replaces the text by the value (escaped as needed). */
  void setValue(String value);
}
