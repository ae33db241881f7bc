// Stand-in for the host platform's BreadcrumbsProvider: an extension that names the elements shown in an editor's breadcrumbs.
package com.intellij.ui.breadcrumbs;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;

public interface BreadcrumbsProvider {
  Language[] getLanguages();

  boolean acceptElement(PsiElement element);

  String getElementInfo(PsiElement element);

  default boolean isShownByDefault() {
    return true;
  }

  default boolean acceptStickyElement(PsiElement element) {
    return true;
  }

  default PsiElement getParent(PsiElement element) {
    return element.getParent();
  }
}
