// Stand-in for the host platform's XmlDoctype: a {@code <!DOCTYPE ...>} declaration.
package com.intellij.psi.xml;

public interface XmlDoctype extends XmlElement {
  /** The address of the DTD: the last quoted literal after SYSTEM or PUBLIC, or null. */
  String getDtdUri();
}
