// Stand-in for the host platform's XmlDoctypeImpl: a DOCTYPE declaration, kept as one token.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.xml.XmlDoctype;
import com.intellij.psi.xml.XmlElementType;

public class XmlDoctypeImpl extends CompositePsiElement implements XmlDoctype {
  public XmlDoctypeImpl() {
    super(XmlElementType.XML_DOCTYPE);
  }

  @Override
  public String getDtdUri() {
    String text = getText();
    int keyword = Math.max(text.indexOf("SYSTEM"), text.indexOf("PUBLIC"));
    if (keyword < 0) return null;
    String uri = null;
    int i = keyword;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c == '"' || c == '\'') {
        int end = text.indexOf(c, i + 1);
        if (end < 0) break;
        uri = text.substring(i + 1, end);
        i = end + 1;
      }
      else if (c == '[' || c == '>') break;
      else i++;
    }
    return uri;
  }
}
