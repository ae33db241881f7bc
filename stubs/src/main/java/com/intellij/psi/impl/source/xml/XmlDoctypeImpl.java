// Stand-in for the host platform's XmlDoctypeImpl: a DOCTYPE declaration, kept as one token.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.xml.XmlDoctype;
import com.intellij.psi.xml.XmlElementType;

public class XmlDoctypeImpl extends CompositePsiElement implements XmlDoctype {
  public XmlDoctypeImpl() {
    super(XmlElementType.XML_DOCTYPE);
  }
}
