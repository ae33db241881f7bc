// Stand-in for the host platform's XmlProlog: what comes before the root tag (the XML declaration, a DOCTYPE).
package com.intellij.psi.xml;

public interface XmlProlog extends XmlElement {
  XmlDoctype getDoctype();
}
