/*
 * Supplies hover and documentation-popup text for help-project PSI. Quick navigation tries these
 * sources in order: the article display name for XML or Markdown files, the display name of any
 * other file, the tooltip for the XML attribute at the caret, and finally the tooltip for the DOM
 * element of the tag around the target. The full documentation popup looks only at the original
 * element, and uses the attribute's popup text first and the enclosing tag's DOM element second.
 * External URLs and lookup-item or link targets are not supported, so those methods return null.
 */
package stardust.project.dom.doc;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.GenericAttributeValue;

import java.util.List;

import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile;
import org.jetbrains.annotations.Nullable;

import stardust.project.content.article.model.Article;
import stardust.util.DocumentationPopup;
import stardust.util.ImageNameUtils;
import stardust.util.QuickNavTooltip;

public class StardustDomDocumentationProvider implements DocumentationProvider {

  @Override
  public @Nullable String getQuickNavigateInfo(PsiElement element, PsiElement originalElement) {

    DomManager manager = DomManager.getDomManager(originalElement.getProject());
    // An XML or Markdown file that is not an article falls through to the generic file branch
    // below.
    if (element instanceof XmlFile || element instanceof MarkdownFile) {
      Article article = Article.getInstance((PsiFile)element);
      if (article != null) {
        return article.getDisplayName();
      }
    }
    if (element instanceof PsiFile) {
      return ImageNameUtils.getDisplayNameOf((PsiFile)element);
    }
    // The attribute is the original element itself or its nearest enclosing attribute, because the
    // non-strict search includes the starting element.
    XmlAttribute xmlAttribute = originalElement instanceof XmlAttribute ? (XmlAttribute) originalElement : PsiTreeUtil.getParentOfType(originalElement, XmlAttribute.class, false);
    if (xmlAttribute != null) {
      GenericAttributeValue value = manager.getDomElement(xmlAttribute);
      if (value != null) {
        String docu = QuickNavTooltip.getQuickNavTooltip(value);
        // A blank attribute tooltip falls through to the tag-based tooltip instead of showing
        // empty text.
        if (!StringUtil.isEmptyOrSpaces(docu)) {
          return docu;
        }
      }
    }
    // This fallback starts from the resolved target element, not from the original element, and
    // uses the DOM element of the tag enclosing it.
    DomElement domElement = DomManager.getDomManager(element.getProject()).getDomElement(PsiTreeUtil.getParentOfType(element, XmlTag.class));
    return domElement == null ? null : QuickNavTooltip.getQuickNavTooltip(domElement);
  }

  @Override
  public @Nullable List<String> getUrlFor(PsiElement element, PsiElement originalElement) {
    // No external documentation URLs are provided.
    return null;
  }

  @Override
  public @Nullable String generateDoc(PsiElement element, @Nullable PsiElement originalElement) {
    if (originalElement != null) {
      final DomManager manager = DomManager.getDomManager(originalElement.getProject());
      XmlAttribute xmlAttribute = originalElement instanceof XmlAttribute ? (XmlAttribute)originalElement : PsiTreeUtil.getParentOfType(originalElement, XmlAttribute.class, false);
      if (xmlAttribute != null) {
        GenericAttributeValue value = manager.getDomElement(xmlAttribute);
        if (value != null) {
          String docu = DocumentationPopup.getDocumentationPopup(value);
          if (!StringUtil.isEmptyOrSpaces(docu)) {
            return docu;
          }
        }
      }
      // The attribute popup wins when it is non-blank; otherwise the tag itself or its nearest
      // enclosing tag supplies the popup.
      XmlTag xmlTag = originalElement instanceof XmlTag ? (XmlTag)originalElement : PsiTreeUtil.getParentOfType(originalElement, XmlTag.class, false);
      if (xmlTag != null) {
        DomElement tag = manager.getDomElement(xmlTag);
        if (tag != null) {
          return DocumentationPopup.getDocumentationPopup(tag);
        }
      }
    }
    // With no original element, or with no DOM mapping for the attribute or tag, there is no
    // documentation.
    return null;
  }

  @Override
  public @Nullable PsiElement getDocumentationElementForLookupItem(PsiManager psiManager, Object object, PsiElement element) {
    return null;
  }

  @Override
  public @Nullable PsiElement getDocumentationElementForLink(PsiManager psiManager, String link, PsiElement context) {
    return null;
  }
}
