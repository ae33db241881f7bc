// Stand-in for the host platform's XmlTextImpl: a run of text in a tag's content (characters, character references,
// CDATA sections).
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.PsiTreeNode;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.psi.xml.XmlText;
import com.intellij.psi.xml.XmlTokenType;

public class XmlTextImpl extends CompositePsiElement implements XmlText, com.intellij.psi.PsiLanguageInjectionHost {
  /** Text may hold another language (a code block's code). */
  @Override
  public boolean isValidHost() {
    return true;
  }

  public XmlTextImpl() {
    super(XmlElementType.XML_TEXT);
  }

  @Override
  public String getValue() {
    StringBuilder result = new StringBuilder();
    for (PsiTreeNode child : childNodes()) {
      if (child.getElementType() == XmlElementType.XML_CDATA) {
        for (PsiTreeNode part : child.childNodes()) {
          if (part.getElementType() == XmlTokenType.XML_DATA_CHARACTERS) result.append(part.getText());
        }
      }
      else if (child.getElementType() == XmlTokenType.XML_CHAR_ENTITY_REF) {
        result.append(XmlTextCodec.decode(child.getText()));
      }
      else if (!(child instanceof com.intellij.psi.PsiErrorElement)) {
        result.append(child.getText());
      }
    }
    return result.toString();
  }

  /** Replaces this text by the value, escaped; the new text takes this element's place. */
  @Override
  public void setValue(String value) {
    XmlTagImpl fragment = new XmlTagImpl().parseFragmentFor(this, "<a>" + XmlTextCodec.escapeText(value) + "</a>");
    XmlText[] texts = fragment.getValue().getTextElements();
    if (texts.length == 0) {
      delete();
      return;
    }
    CompositePsiElement parent = (CompositePsiElement)getParent();
    rawRemoveAllChildren();
    for (PsiTreeNode child : ((XmlTextImpl)texts[0]).childNodes().toArray(new PsiTreeNode[0])) rawAddChild(child);
    subtreeChanged();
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
    if (visitor instanceof XmlElementVisitor xmlVisitor) xmlVisitor.visitXmlText(this);
    else visitor.visitElement(this);
  }

  @Override
  public String toString() {
    return "XmlText";
  }
}
