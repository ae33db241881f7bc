// Stand-in for the host platform's XmlTag: an element of an XML document, with its name, attributes and content.
package com.intellij.psi.xml;

import com.intellij.model.psi.PsiExternalReferenceHost;
import com.intellij.psi.PsiNamedElement;

import java.util.Map;

public interface XmlTag extends XmlTagChild, PsiNamedElement, PsiExternalReferenceHost, com.intellij.psi.NavigatablePsiElement {
  XmlTag[] EMPTY = new XmlTag[0];

  @Override
  String getName();

  String getLocalName();

  String getNamespace();

  String getNamespacePrefix();

  String getNamespaceByPrefix(String prefix);

  String getPrefixByNamespace(String namespace);

  Map<String, String> getLocalNamespaceDeclarations();

  XmlAttribute[] getAttributes();

  XmlAttribute getAttribute(String qualifiedName);

  XmlAttribute getAttribute(String name, String namespace);

  String getAttributeValue(String qualifiedName);

  String getAttributeValue(String name, String namespace);

  /** Sets the attribute (adding it when missing); a null value removes it. */
  XmlAttribute setAttribute(String qualifiedName, String value);

  XmlAttribute setAttribute(String name, String namespace, String value);

  XmlTag[] getSubTags();

  XmlTag[] findSubTags(String qualifiedName);

  XmlTag[] findSubTags(String localName, String namespace);

  XmlTag findFirstSubTag(String qualifiedName);

  String getSubTagText(String qualifiedName);

  @Override
  XmlTag getParentTag();

  XmlTagValue getValue();

  /** What the registered descriptor providers (<xml.elementDescriptorProvider>) know of this tag; null when none does. */
  com.intellij.xml.XmlElementDescriptor getDescriptor();

  /** Whether the tag is written as {@code <name/>}. */
  boolean isEmpty();

  /** Writes a tag without content as {@code <name/>}. */
  void collapseIfEmpty();

  /** A new tag (not yet added) with the name and body text. */
  XmlTag createChildTag(String localName, String namespace, String bodyText, boolean enforceNamespacesDeep);

  /** Adds a copy of the tag as the first or last sub-tag, and returns the copy. */
  XmlTag addSubTag(XmlTag subTag, boolean first);
}
