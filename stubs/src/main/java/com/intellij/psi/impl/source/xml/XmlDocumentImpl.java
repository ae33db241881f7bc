// Stand-in for the host platform's XmlDocumentImpl: the document element of an XML file.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.PsiTreeNode;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlProlog;
import com.intellij.psi.xml.XmlTag;

public class XmlDocumentImpl extends CompositePsiElement implements XmlDocument {
  public XmlDocumentImpl() {
    super(XmlElementType.XML_DOCUMENT);
  }

  @Override
  public XmlTag getRootTag() {
    for (PsiTreeNode child : childNodes()) {
      if (child instanceof XmlTag tag) return tag;
    }
    return null;
  }

  @Override
  public XmlProlog getProlog() {
    for (PsiTreeNode child : childNodes()) {
      if (child instanceof XmlProlog prolog) return prolog;
    }
    return null;
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof XmlElementVisitor xmlVisitor) xmlVisitor.visitXmlDocument(this);
    else visitor.visitElement(this);
  }

  @Override
  public String toString() {
    return "XmlDocument";
  }
}
