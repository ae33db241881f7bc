// Stand-in for the host platform's XmlAttributeDescriptor: what a schema says about an attribute of an element.
package com.intellij.xml;

import com.intellij.psi.PsiElement;

public interface XmlAttributeDescriptor {
  String getName();

  String getName(PsiElement context);

  boolean isRequired();

  String getDefaultValue();
}
