// Stand-in for the host platform's XmlElementDescriptorImpl: an element descriptor from an XML schema, which knows its namespace.
package com.intellij.xml.impl.schema;

import com.intellij.xml.XmlElementDescriptor;

public abstract class XmlElementDescriptorImpl implements XmlElementDescriptor {
  public abstract String getNamespace();
}
