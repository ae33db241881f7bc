// Stand-in for the host platform's XmlCommentImpl: a comment in XML markup.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.PsiTreeNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlComment;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.psi.xml.XmlTokenType;

/**
 * Unlike the host's XmlCommentImpl, which is also a language injection host, this stub does not
 * implement PsiLanguageInjectionHost, so nothing can be injected into a comment here.
 */
public class XmlCommentImpl extends CompositePsiElement implements XmlComment {
  public XmlCommentImpl() {
    super(XmlElementType.XML_COMMENT);
  }

  @Override
  public String getCommentText() {
    for (PsiTreeNode child : childNodes()) {
      if (child.getElementType() == XmlTokenType.XML_COMMENT_CHARACTERS) return child.getText();
    }
    return "";
  }

  @Override
  public IElementType getTokenType() {
    return XmlElementType.XML_COMMENT;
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
    if (visitor instanceof XmlElementVisitor xmlVisitor) xmlVisitor.visitXmlComment(this);
    else visitor.visitComment(this);
  }

  @Override
  public String toString() {
    return "XmlComment";
  }
}
