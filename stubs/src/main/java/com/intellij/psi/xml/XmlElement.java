// Stand-in for the host platform's XmlElement: any element of an XML (or HTML) file's tree.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlElement extends PsiElement {
  XmlElement[] EMPTY_ARRAY = new XmlElement[0];
}
