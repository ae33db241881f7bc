// Part of the stand-in for the host platform's XML support: finds the neighbours of a tag's content child.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.psi.xml.XmlTokenType;

final class XmlTagChildren {
  private XmlTagChildren() {
  }

  static XmlTagChild next(PsiElement element) {
    for (PsiElement sibling = element.getNextSibling(); sibling != null; sibling = sibling.getNextSibling()) {
      if (sibling.getNode().getElementType() == XmlTokenType.XML_END_TAG_START) return null;
      if (sibling instanceof XmlTagChild child) return child;
    }
    return null;
  }

  static XmlTagChild previous(PsiElement element) {
    for (PsiElement sibling = element.getPrevSibling(); sibling != null; sibling = sibling.getPrevSibling()) {
      if (sibling.getNode().getElementType() == XmlTokenType.XML_TAG_END) return null;
      if (sibling instanceof XmlTagChild child) return child;
    }
    return null;
  }
}
