// Stand-in for the host platform's XmlDocument: the whole of an XML file below the file: prolog, root tag, comments.
package com.intellij.psi.xml;

public interface XmlDocument extends XmlElement {
  XmlTag getRootTag();

  XmlProlog getProlog();
}
