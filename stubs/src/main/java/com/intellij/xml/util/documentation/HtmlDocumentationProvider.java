// Stand-in for the host platform's HtmlDocumentationProvider: the documentation of a tag in HTML (and its dialects), read
// from the declaration of its element in the schema that describes it: as hover, the element with its schema and
// attributes; as documentation, the declaration's xs:documentation.
package com.intellij.xml.util.documentation;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.XmlElementDescriptor;

import java.util.StringJoiner;

public class HtmlDocumentationProvider implements DocumentationProvider {
  /** The schema declaration of the tag whose name the leaf is; null elsewhere or for a tag no schema describes. */
  public static XmlTag tagDeclaration(PsiElement leaf) {
    if (leaf == null || leaf.getNode() == null || leaf.getNode().getElementType() != XmlTokenType.XML_NAME
        || !(leaf.getParent() instanceof XmlTag tag)) return null;
    XmlElementDescriptor descriptor = tag.getDescriptor();
    return descriptor != null && descriptor.getDeclaration() instanceof XmlTag declaration ? declaration : null;
  }

  @Override
  public String getQuickNavigateInfo(PsiElement element, PsiElement originalElement) {
    XmlTag declaration = tagDeclaration(originalElement);
    if (declaration == null) return null;
    StringJoiner attributes = new StringJoiner(", ", "; attributes: ", "").setEmptyValue("");
    XmlTag tag = (XmlTag)originalElement.getParent();
    for (XmlAttributeDescriptor attribute : tag.getDescriptor().getAttributesDescriptors(tag)) attributes.add(attribute.getName());
    return "Element " + declaration.getAttributeValue("name") + " of " + declaration.getContainingFile().getName() + attributes;
  }

  @Override
  public String generateDoc(PsiElement element, PsiElement originalElement) {
    XmlTag declaration = tagDeclaration(originalElement);
    if (declaration == null) return null;
    StringJoiner doc = new StringJoiner("</p><p>", "<p>", "</p>").setEmptyValue("");
    for (XmlTag annotation : declaration.findSubTags("annotation", declaration.getNamespace())) {
      for (XmlTag documentation : annotation.findSubTags("documentation", declaration.getNamespace())) {
        doc.add(documentation.getValue().getTrimmedText());
      }
    }
    return doc.length() == 0 ? null : doc.toString();
  }
}
