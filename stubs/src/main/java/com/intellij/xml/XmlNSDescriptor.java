// Stand-in for the host platform's XmlNSDescriptor: a schema of a namespace, giving element descriptors for tags.
package com.intellij.xml;

import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;

public interface XmlNSDescriptor {
  XmlElementDescriptor getElementDescriptor(XmlTag tag);

  XmlFile getDescriptorFile();

  /** The elements a document of this namespace may have as its root. */
  XmlElementDescriptor[] getRootElementsDescriptors(com.intellij.psi.xml.XmlDocument document);
}
