// Stand-in for the host platform's XmlAttributeDescriptor: what a schema says about an attribute of an element.
package com.intellij.xml;

import com.intellij.psi.PsiElement;

public interface XmlAttributeDescriptor {
  String getName();

  String getName(PsiElement context);

  boolean isRequired();

  String getDefaultValue();

  /** Whether the schema fixes the value (only the default value is allowed). */
  boolean isFixed();
}
