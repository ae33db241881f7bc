// Stand-in for the host platform's XmlPrologImpl: the XML declaration, comments and DOCTYPE before the root tag.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.PsiTreeNode;
import com.intellij.psi.xml.XmlDoctype;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlProlog;

public class XmlPrologImpl extends CompositePsiElement implements XmlProlog {
  public XmlPrologImpl() {
    super(XmlElementType.XML_PROLOG);
  }

  @Override
  public XmlDoctype getDoctype() {
    for (PsiTreeNode child : childNodes()) {
      if (child instanceof XmlDoctype doctype) return doctype;
    }
    return null;
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof XmlElementVisitor xmlVisitor) xmlVisitor.visitXmlProlog(this);
    else visitor.visitElement(this);
  }

  @Override
  public String toString() {
    return "XmlProlog";
  }
}
