// Stand-in for the host platform's XmlElementDescriptorProvider: gives the descriptor (schema knowledge) of a tag.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlElementDescriptor;

public interface XmlElementDescriptorProvider {
  XmlElementDescriptor getDescriptor(XmlTag tag);
}
