// Stand-in for the host platform's XmlTagChild: what a tag's content is made of (tags, text, entity references, comments).
package com.intellij.psi.xml;

public interface XmlTagChild extends XmlElement {
  XmlTagChild[] EMPTY_ARRAY = new XmlTagChild[0];

  XmlTag getParentTag();

  XmlTagChild getNextSiblingInTag();

  XmlTagChild getPrevSiblingInTag();
}
