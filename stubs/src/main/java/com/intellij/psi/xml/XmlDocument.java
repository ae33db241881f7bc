// Stand-in for the host platform's XmlDocument: the whole of an XML file below the file: prolog, root tag, comments.
package com.intellij.psi.xml;

public interface XmlDocument extends XmlElement {
  XmlTag getRootTag();

  XmlProlog getProlog();

  /** What this document declares for others to use: the namespace descriptor of a schema (XSD) file; null for other files. */
  default Object getMetaData() {
    XmlTag root = getRootTag();
    return com.intellij.xml.impl.schema.XmlNSDescriptorImpl.isSchema(root) ? new com.intellij.xml.impl.schema.XmlNSDescriptorImpl(root) : null;
  }
}
