// Stand-in for the host platform's DocumentationProvider: gives quick documentation for elements.
package com.intellij.lang.documentation;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

import java.util.List;

/**
 * Only part of the host platform's interface: generateHoverDoc and generateRenderedDoc, for
 * example, are not declared here.
 */
public interface DocumentationProvider {
  default String getQuickNavigateInfo(PsiElement element, PsiElement originalElement) {
    return null;
  }

  default List<String> getUrlFor(PsiElement element, PsiElement originalElement) {
    return null;
  }

  default String generateDoc(PsiElement element, PsiElement originalElement) {
    return null;
  }

  default PsiElement getDocumentationElementForLookupItem(PsiManager psiManager, Object object, PsiElement element) {
    return null;
  }

  default PsiElement getDocumentationElementForLink(PsiManager psiManager, String link, PsiElement context) {
    return null;
  }
}
