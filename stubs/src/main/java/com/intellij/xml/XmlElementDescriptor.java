// Stand-in for the host platform's XmlElementDescriptor: what a schema says about an element (children, attributes, content).
package com.intellij.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;

public interface XmlElementDescriptor {
  int CONTENT_TYPE_UNKNOWN = -1;
  int CONTENT_TYPE_EMPTY = 0;
  int CONTENT_TYPE_ANY = 1;
  int CONTENT_TYPE_CHILDREN = 2;
  int CONTENT_TYPE_MIXED = 3;

  String getName();

  String getName(PsiElement context);

  String getQualifiedName();

  String getDefaultName();

  /** The descriptors of the elements allowed inside the context tag. */
  XmlElementDescriptor[] getElementsDescriptors(XmlTag context);

  XmlElementDescriptor getElementDescriptor(XmlTag childTag, XmlTag contextTag);

  XmlAttributeDescriptor[] getAttributesDescriptors(XmlTag context);

  XmlAttributeDescriptor getAttributeDescriptor(String attributeName, XmlTag context);

  XmlNSDescriptor getNSDescriptor();

  /** One of the CONTENT_TYPE constants. */
  int getContentType();

  /** The element that declares this one in its schema. */
  PsiElement getDeclaration();
}
