// Stand-in for the host platform's XmlToken: a token of XML markup (a name, a delimiter, characters).
package com.intellij.psi.xml;

import com.intellij.psi.tree.IElementType;

public interface XmlToken extends XmlElement {
  IElementType getTokenType();
}
