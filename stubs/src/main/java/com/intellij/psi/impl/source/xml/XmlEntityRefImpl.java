// Stand-in for the host platform's XmlEntityRefImpl: a named entity reference in a tag's content.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlEntityRef;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;

public class XmlEntityRefImpl extends CompositePsiElement implements XmlEntityRef {
  public XmlEntityRefImpl() {
    super(XmlElementType.XML_ENTITY_REF);
  }

  @Override
  public XmlTag getParentTag() {
    return getParent() instanceof XmlTag tag ? tag : null;
  }

  @Override
  public XmlTagChild getNextSiblingInTag() {
    return XmlTagChildren.next(this);
  }

  @Override
  public XmlTagChild getPrevSiblingInTag() {
    return XmlTagChildren.previous(this);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof XmlElementVisitor xmlVisitor) xmlVisitor.visitXmlEntityRef(this);
    else visitor.visitElement(this);
  }

  @Override
  public String toString() {
    return "XmlEntityRef:" + getText();
  }
}
