// Stand-in for the host platform's XmlAttributeImpl: an attribute of a tag: name, '=', quoted value.
package com.intellij.psi.impl.source.xml;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiTreeNode;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;

public class XmlAttributeImpl extends CompositePsiElement implements XmlAttribute {
  public XmlAttributeImpl() {
    super(XmlElementType.XML_ATTRIBUTE);
  }

  @Override
  public String getName() {
    PsiTreeNode first = childNodes().isEmpty() ? null : childNodes().get(0);
    return first != null && first.getElementType() == XmlTokenType.XML_NAME ? first.getText() : "";
  }

  @Override
  public PsiElement setName(String name) {
    PsiTreeNode first = childNodes().get(0);
    if (first instanceof LeafPsiElement leaf) leaf.replaceWithText(name);
    return this;
  }

  @Override
  public String getLocalName() {
    String name = getName();
    return name.substring(name.indexOf(':') + 1);
  }

  @Override
  public String getNamespacePrefix() {
    String name = getName();
    int colon = name.indexOf(':');
    return colon < 0 ? "" : name.substring(0, colon);
  }

  /** Attributes without a prefix are in no namespace; prefixed ones in the namespace their tag's scope declares. */
  @Override
  public String getNamespace() {
    String prefix = getNamespacePrefix();
    if (prefix.isEmpty() || prefix.equals("xmlns")) return "";
    XmlTag tag = getParent();
    return tag == null ? "" : tag.getNamespaceByPrefix(prefix);
  }

  @Override
  public XmlTag getParent() {
    return super.getParent() instanceof XmlTag tag ? tag : null;
  }

  @Override
  public com.intellij.psi.xml.XmlElement getNameElement() {
    PsiTreeNode first = childNodes().isEmpty() ? null : childNodes().get(0);
    return first instanceof com.intellij.psi.xml.XmlElement name && first.getElementType() == XmlTokenType.XML_NAME ? name : null;
  }

  @Override
  public XmlAttributeValue getValueElement() {
    for (PsiTreeNode child : childNodes()) {
      if (child instanceof XmlAttributeValue value) return value;
    }
    return null;
  }

  @Override
  public String getValue() {
    XmlAttributeValue value = getValueElement();
    return value == null ? null : value.getValue();
  }

  /**
   * The same as getValue here; in the host, getValue keeps character and entity references as
   * written and only getDisplayValue decodes them.
   */
  @Override
  public String getDisplayValue() {
    return getValue();
  }

  @Override
  public void setValue(String value) {
    XmlTagImpl fragment = new XmlTagImpl().parseFragmentFor(this, "<a b=\"" + XmlTextCodec.escapeAttribute(value) + "\"/>");
    XmlAttributeImpl parsed = (XmlAttributeImpl)fragment.getAttributes()[0];
    PsiTreeNode newValue = (PsiTreeNode)parsed.getValueElement();
    PsiTreeNode oldValue = (PsiTreeNode)getValueElement();
    if (oldValue != null) {
      replaceChildRaw(oldValue, newValue);
    }
    else {
      insertRaw(childNodes().size(), new XmlTokenImpl(XmlTokenType.XML_EQ, "="));
      insertRaw(childNodes().size(), newValue);
    }
  }

  @Override
  public TextRange getValueTextRange() {
    XmlAttributeValue value = getValueElement();
    if (value == null) return new TextRange(getTextLength(), getTextLength());
    return value.getValueTextRange().shiftLeft(getTextRange().getStartOffset());
  }

  @Override
  public boolean isNamespaceDeclaration() {
    String name = getName();
    return name.equals("xmlns") || name.startsWith("xmlns:");
  }

  /** Deleting an attribute takes the white space before it too. */
  @Override
  public void delete() {
    PsiElement before = getPrevSibling();
    super.delete();
    if (before instanceof com.intellij.psi.PsiWhiteSpace && before.getParent() != null) before.delete();
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof XmlElementVisitor xmlVisitor) xmlVisitor.visitXmlAttribute(this);
    else visitor.visitElement(this);
  }

  @Override
  public String toString() {
    return "XmlAttribute:" + getName();
  }
}
