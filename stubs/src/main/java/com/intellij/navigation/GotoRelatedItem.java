// Stand-in for the host platform's GotoRelatedItem: an element listed among the related items of a gutter icon.
package com.intellij.navigation;

import com.intellij.psi.PsiElement;

public class GotoRelatedItem {
  private final PsiElement element;
  private final String group;

  public GotoRelatedItem(PsiElement element) {
    this(element, "");
  }

  public GotoRelatedItem(PsiElement element, String group) {
    this.element = element;
    this.group = group;
  }

  public PsiElement getElement() {
    return element;
  }

  public String getGroup() {
    return group;
  }
}
