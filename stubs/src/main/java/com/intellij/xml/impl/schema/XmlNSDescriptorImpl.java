// Stand-in for the host platform's XmlNSDescriptorImpl: the namespace descriptor of an XML schema (XSD) file, read from its tags.
package com.intellij.xml.impl.schema;

import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlNSDescriptor;

public class XmlNSDescriptorImpl implements XmlNSDescriptor {
  private final XmlTag schema;

  public XmlNSDescriptorImpl(XmlTag schema) {
    this.schema = schema;
  }

  /** Whether the tag is the root tag of a schema file. */
  public static boolean isSchema(XmlTag tag) {
    return tag != null && "schema".equals(tag.getLocalName());
  }

  public String getTargetNamespace() {
    String namespace = schema.getAttributeValue("targetNamespace");
    return namespace == null ? "" : namespace;
  }

  /**
   * The declaration the tag's parent allows it under, else the top-level declaration of that name, else the first
   * declaration of that name anywhere in the schema (for tags seen without their parents).
   */
  @Override
  public XmlElementDescriptor getElementDescriptor(XmlTag tag) {
    XmlTag parent = tag.getParentTag();
    if (parent != null) {
      XmlElementDescriptor parentDescriptor = getElementDescriptor(parent);
      XmlElementDescriptor descriptor = parentDescriptor == null ? null : parentDescriptor.getElementDescriptor(tag, parent);
      if (descriptor != null) return descriptor;
    }
    XmlTag declaration = findTopLevel("element", tag.getLocalName());
    if (declaration == null) declaration = findAnywhere(schema, tag.getLocalName());
    return declaration == null ? null : new SchemaElementDescriptor(this, declaration);
  }

  /** The top-level element declarations. */
  @Override
  public XmlElementDescriptor[] getRootElementsDescriptors(com.intellij.psi.xml.XmlDocument document) {
    return topLevelElements().stream().map(tag -> new SchemaElementDescriptor(this, tag)).toArray(XmlElementDescriptor[]::new);
  }

  @Override
  public XmlFile getDescriptorFile() {
    PsiFile file = schema.getContainingFile();
    return file instanceof XmlFile xmlFile ? xmlFile : null;
  }

  /** The top-level schema tag of the kind (element, complexType, group, attribute, attributeGroup) with the name. */
  XmlTag findTopLevel(String kind, String name) {
    if (name == null) return null;
    String localName = localPart(name);
    for (XmlTag tag : schema.getSubTags()) {
      if (kind.equals(tag.getLocalName()) && localName.equals(tag.getAttributeValue("name"))) return tag;
    }
    return null;
  }

  /** The top-level element declarations, in schema order. */
  java.util.List<XmlTag> topLevelElements() {
    java.util.List<XmlTag> result = new java.util.ArrayList<>();
    for (XmlTag tag : schema.getSubTags()) {
      if ("element".equals(tag.getLocalName())) result.add(tag);
    }
    return result;
  }

  private static XmlTag findAnywhere(XmlTag from, String name) {
    for (XmlTag tag : from.getSubTags()) {
      if ("element".equals(tag.getLocalName()) && name.equals(tag.getAttributeValue("name"))) return tag;
      XmlTag found = findAnywhere(tag, name);
      if (found != null) return found;
    }
    return null;
  }

  static String localPart(String name) {
    return name.substring(name.indexOf(':') + 1);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof XmlNSDescriptorImpl other && other.schema.equals(schema);
  }

  @Override
  public int hashCode() {
    return schema.hashCode();
  }
}
